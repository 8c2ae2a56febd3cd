/*
 * Loads ad and article lists and article details from the server and records collect actions, each
 * through ParentApi with the result reported to a view callback. The constructor builds one
 * Retrofit client, and every public method creates a Call and enqueues it. A reply counts as
 * success only when the error field equals "ok"; otherwise errmsg goes to the view, and transport
 * failures send a fixed message. collectParent is the only method whose success text depends on an
 * argument.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.init.ParentApi;
import com.ralrolix.goodboy.view.AddListView;
import com.ralrolix.goodboy.view.ArticleView;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.ParentListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ParentGet {
    private Retrofit retrofit;
    private ParentApi parentApi;

    public ParentGet() {
        // Uses the same base URL, HTTP client and converter setup as OrderGet; each ParentGet owns
        // its own instance and proxy.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.school-app.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        parentApi = retrofit.create(ParentApi.class);
    }

    /**
     * Takes an int pid and no uid, and calls ParentApi.getAddMessage; the list content goes to
     * successAdList on AddListView.
     */
    public void getAddList(int pid, final AddListView addListView) {
        Call<ListEntity> call = parentApi.getAddMessage(pid);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    addListView.successAdList(response.body().getContent());
                } else {
                    addListView.failAdList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                addListView.failAdList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Fetches one page of articles for category catId. List content or the server's errmsg goes to
     * ParentListView.
     */
    public void getParentList(String uid, int catId, int page, final ParentListView parentListView) {
        Call<ListEntity> call = parentApi.getParentList(uid, catId, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    parentListView.successParentList(response.body().getContent());
                } else {
                    parentListView.failParentList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                parentListView.failParentList("网络问题请稍后重试");
            }
        });
    }

    /**
     * type is declared final so the anonymous callback can read it after this method has returned.
     */
    public void collectParent(String uid, String articleId, final int type, final FollowStoryView followStoryView) {
        Call<ContentEntity> call = parentApi.collectParent(uid, articleId, type);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Only type 0 selects the first success text; any other value, such as 1,
                    // selects the second. Both go to successFollow, while failures go to
                    // failFollow.
                    if (type == 0) {
                        followStoryView.successFollow("收藏成功");
                    } else {
                        followStoryView.successFollow("取消收藏");
                    }
                } else {
                    followStoryView.failFollow(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                followStoryView.failFollow("网络问题请稍后重试");
            }
        });
    }

    public void getArticle(String uid, String articleId, final ArticleView articleView) {
        // Calls ParentApi.getParentDetail and hands the content map to the article view.
        Call<MapEntity> call = parentApi.getParentDetail(uid, articleId);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    articleView.successArticle(response.body().getContent());
                } else {
                    articleView.failArticle(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                articleView.failArticle("网络问题请稍后重试");
            }
        });
    }

    /**
     * Pages through the user's followed articles and reports to the same ParentListView methods as
     * getParentList, so one view can show either list.
     */
    public void getFollowParentList(String uid, int page, final ParentListView parentListView) {
        Call<ListEntity> call = parentApi.getFollowParent(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    parentListView.successParentList(response.body().getContent());
                } else {
                    parentListView.failParentList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                parentListView.failParentList("网络问题请稍后重试");
            }
        });
    }
}
