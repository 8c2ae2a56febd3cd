/*
 * Fetches story lists and details from the server, requests a payment order and records story
 * follows, each through StoryApi with the result reported to a view callback. The constructor
 * builds one Retrofit client, and every public method creates a Call and enqueues it. A reply
 * succeeds only when the body's error field equals "ok"; otherwise errmsg goes to the view's fail
 * method, and network failures send a fixed message. getNewStory and getStoryDetail share one view
 * interface, so a caller that starts both must track which answer is which.
 */
package com.ralrolix.goodboy.network;

import android.util.Log;

import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;
import com.ralrolix.goodboy.init.StoryApi;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.NewStoryView;
import com.ralrolix.goodboy.view.PayView;
import com.ralrolix.goodboy.view.StoryListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class StoryGet {
    private Retrofit retrofit;
    private StoryApi storyApi;

    public StoryGet() {
        // Same client configuration as the other request classes; the storyApi proxy is created
        // once here and reused by every method.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.school-app.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        storyApi = retrofit.create(StoryApi.class);
    }

    /**
     * Fetches one page of stories for the user and passes the list content to StoryListView.
     */
    public void getStoryList(String uid, int page, final StoryListView storyListView) {
        Call<ListEntity> call = storyApi.getStoryList(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    storyListView.successStoryList(response.body().getContent());
                } else {
                    storyListView.failStoryList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                storyListView.failStoryList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Calls StoryApi.getAlipayOrder with month and channel and hands the content map to PayView,
     * the same view type OrderGet.getPayDetail uses. The content is logged under tag "aa" first.
     */
    public void getPayOrder(String uid, int month, int channel, final PayView payView) {
        Call<MapEntity> call = storyApi.getAlipayOrder(uid, month, channel);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    Log.d("aa", response.body().getContent().toString());
                    payView.successPay(response.body().getContent());
                } else {
                    payView.failPay(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                payView.failPay("网络问题请稍后重试");
            }
        });
    }

    /**
     * Loads a story map for the user alone, with no story id, and reports to NewStoryView.
     */
    public void getNewStory(String uid, final NewStoryView storyView) {
        Call<MapEntity> call = storyApi.getNewStory(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    storyView.successNewStory(response.body().getContent());
                } else {
                    storyView.failNewStory(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                storyView.failNewStory("网络问题请稍后重试");
            }
        });
    }

    /**
     * Loads the story for storyId and reports through the same successNewStory and failNewStory as
     * getNewStory, so the view receives both kinds of result identically.
     */
    public void getStoryDetail(String uid, String storyId, final NewStoryView storyView) {
        Call<MapEntity> call = storyApi.getStoryDetail(uid, storyId);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    storyView.successNewStory(response.body().getContent());
                } else {
                    storyView.failNewStory(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                storyView.failNewStory("网络问题请稍后重试");
            }
        });
    }

    /**
     * type is not declared final but is read inside the callback, which Java allows only while it
     * stays effectively final. Assigning to it anywhere in this method would stop compilation. The
     * StringEntity reply is checked only for error and errmsg.
     */
    public void followStory(String uid, String storyId, int type, final FollowStoryView followStoryView) {
        Call<StringEntity> call = storyApi.followStory(uid, storyId, type);
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Type 0 gives the first text; any other value, such as 1, gives the second,
                    // matching ParentGet.collectParent.
                    followStoryView.successFollow(type == 0 ? "收藏成功" : "取消收藏");
                } else {
                    followStoryView.failFollow(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                followStoryView.failFollow("网络问题请稍后重试");
            }
        });
    }

    /**
     * Pages through the user's followed stories and reports to the same StoryListView methods as
     * getStoryList.
     */
    public void getFollowStoryList(String uid, int page, final StoryListView storyListView) {
        Call<ListEntity> call = storyApi.getFollowStory(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    storyListView.successStoryList(response.body().getContent());
                } else {
                    storyListView.failStoryList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                storyListView.failStoryList("网络问题请稍后重试");
            }
        });
    }
}
