/*
 * Sends the requests for posting, listing, liking, deleting, commenting on and following to one
 * fixed server, and hands each outcome to a view interface that the caller supplies. Every public
 * method builds a Call from the FengcaiApi proxy and enqueues it, so it returns at once. In the
 * callback it checks whether the body's error field equals "ok". On "ok" the view's success method
 * gets either a fixed message or the body's content; otherwise its failure method gets the
 * server's errmsg, and a transport failure is reported with a fixed retry message. The only state
 * shared between calls is the Retrofit instance and the proxy built from it at construction.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.init.FengcaiApi;
import com.ralrolix.goodboy.view.DelView;
import com.ralrolix.goodboy.view.FengcaiCommendListView;
import com.ralrolix.goodboy.view.FengcaiCommendView;
import com.ralrolix.goodboy.view.FengcaiDetailView;
import com.ralrolix.goodboy.view.FengcaiListView;
import com.ralrolix.goodboy.view.FengcaiUpvoteView;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.FollowTeacherView;
import com.ralrolix.goodboy.view.PublishVideoView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * No request changes any field here, so results never mix between calls: each callback captures
 * only the view handed to its own method.
 */
public class FengcaiGet {

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");

    private Map<String, Object> map = new HashMap<>();

    /**
     * Each instance builds its own Retrofit with the fixed base URL and the OkHttp client from
     * StatusInterceptor.client(). The Gson converter turns response bodies into the entity
     * classes. The RxJava adapter factory is registered, but the methods used here return plain
     * Call objects, which Retrofit serves with its built-in adapter.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl("http://www.kidsapp.example/")
            .client(StatusInterceptor.client())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Field initializers run in textual order, so this line must stay below retrofit; placed above
     * it, retrofit would still be null and construction would throw a NullPointerException.
     */
    private FengcaiApi fengcaiApi = retrofit.create(FengcaiApi.class);


    //发布风采小视频
    public void publishFengcaiVideo(String userid, String content, String videoUrl, String video_img, String type,
                                    String address, final PublishVideoView publishVideoView) {

        // The arguments reach the proxy in the order they arrive. The Call only describes the
        // request, and nothing is sent until enqueue.
        Call<ContentEntity> call = fengcaiApi.publishFengcaiVideo(userid, content, videoUrl, video_img, type, address);
        // enqueue returns immediately; Retrofit performs the request in the background and later
        // calls exactly one of the two methods below, on the main thread when running on Android.
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // Success is decided by the body's error field, not by the HTTP status. Because
                // the literal comes first, a null error field simply takes the failure branch.
                if ("ok".equals(response.body().getError())) {
                    // The view gets a fixed confirmation text, so nothing from the body's content
                    // is read on success.
                    publishVideoView.successPublishVideo("发布成功");
                } else {
                    // The server's errmsg is passed on unchanged, so the view shows whatever text
                    // the server chose.
                    publishVideoView.failPublishVideo(response.body().getErrmsg());
                }
            }

            // Runs when the request could not complete or its body could not be converted. The
            // Throwable is not passed on, so every such cause shows the same retry message.
            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                publishVideoView.failPublishVideo("网络问题请稍后重试");
            }
        });
    }

    //发布风采图片
    public void publishFengcaiImage(String userid, String content, String type, String imageUrl1, String imageUrl2,
                                    String imageUrl3, String imageUrl4, String imageUrl5, String imageUrl6,
                                    String imageUrl7, String imageUrl8, String imageUrl9, String address,
                                    final PublishVideoView publishVideoView) {

        // All nine image arguments are forwarded in slot order whatever their values, so the
        // caller decides what fills the slots it does not use.
        Call<ContentEntity> call = fengcaiApi.publishFengcaiImage(userid, content, type, imageUrl1,
                imageUrl2, imageUrl3, imageUrl4, imageUrl5, imageUrl6, imageUrl7, imageUrl8,
                imageUrl9, address);
        // Handling mirrors publishFengcaiVideo and reports through the same PublishVideoView
        // methods, so one view can serve both kinds of post.
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    publishVideoView.successPublishVideo("发布成功");
                } else {
                    publishVideoView.failPublishVideo(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                publishVideoView.failPublishVideo("网络问题请稍后重试");
            }
        });
    }

    //风采列表
    public void getFengcaiList(String uid, int type, int page, final FengcaiListView fengcaiListView) {

        // type and page go to the server unchanged, with no range check here, so what a type or
        // page number selects is decided on the server.
        Call<ListEntity> call = fengcaiApi.getFengcaiList(uid, type, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // The body's content list goes to the view as it is; an "ok" reply carrying an
                    // empty list is still reported as a success, not a failure.
                    fengcaiListView.successFengcaiList(response.body().getContent());
                } else {
                    fengcaiListView.failFengcaiList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                fengcaiListView.failFengcaiList("网络问题请稍后重试");
            }
        });
    }

    //个人风采
    public void getPersonFengcai(String uid, int type, String bid, int page, final FengcaiListView fengcaiListView) {

        // The flow is the same as getFengcaiList with bid added, and results reach the same
        // FengcaiListView methods, so one screen can use either source without a second view type.
        Call<ListEntity> call = fengcaiApi.getPersonFengcai(uid, type, bid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    fengcaiListView.successFengcaiList(response.body().getContent());
                } else {
                    fengcaiListView.failFengcaiList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                fengcaiListView.failFengcaiList("网络问题请稍后重试");
            }
        });
    }

    //风采详情
    public void getFengcaiDetail(String uid, String fengcaiId, final FengcaiDetailView fengcaiDetailView) {

        // The detail arrives as a MapEntity, so the view receives a key-value content object
        // rather than a list.
        Call<MapEntity> call = fengcaiApi.getFengcaiDetail(uid, fengcaiId);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    fengcaiDetailView.successFengcaiDetail(response.body().getContent());
                } else {
                    fengcaiDetailView.failFengcaiDetail(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                fengcaiDetailView.failFengcaiDetail("网络问题请稍后重试");
            }
        });
    }

    //风采点赞
    public void addFengcaiUpvote(String uid, String fengcaiId, String type, final FengcaiUpvoteView upvoteView) {

        // type is forwarded as text, and the success message is the same fixed text whatever type
        // holds.
        Call<ContentEntity> call = fengcaiApi.addFengcaiUpvote(uid, fengcaiId, type);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // Like the other handlers, only the error field decides the branch; the content of
                // an "ok" reply is not inspected.
                if ("ok".equals(response.body().getError())) {
                    upvoteView.successUpvote("点赞成功");
                } else {
                    upvoteView.failUpvote(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                upvoteView.failUpvote("网络问题请稍后重试");
            }
        });
    }

    //删除风采
    public void delFengcai(String uid, String fengcaiId, final DelView delView) {

        // The request is sent even when delView is null; the null checks below only decide whether
        // anyone is told the result.
        Call<ContentEntity> call = fengcaiApi.delFengcai(uid, fengcaiId);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // With a null view the server-side delete still happens and the reply is silently
                // dropped, so callers that don't need the outcome may pass null.
                if (delView != null) {
                    if ("ok".equals(response.body().getError())) {
                        delView.successDel("已删除");
                    } else {
                        delView.failDel(response.body().getErrmsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                // The same guard on failure means a null view never receives any callback.
                if (delView != null) {
                    delView.failDel("网络问题请稍后重试");
                }
            }
        });
    }


    //发布风采评论
    public void publishFengcaiCommend(String uid, String fengcaiId, String content, final FengcaiCommendView commendView) {

        // The comment text is forwarded as given, with no length or emptiness check on this side.
        Call<ContentEntity> call = fengcaiApi.publishFengcaiCommend(uid, fengcaiId, content);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Only a fixed confirmation is passed, and the new comment itself is not
                    // returned to the view.
                    commendView.successCommend("评论成功");
                } else {
                    commendView.failCommend(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                commendView.failCommend("网络问题请稍后重试");
            }
        });
    }

    //获取风采评论列表
    public void getFengcaiCommendList(String uid, String fengcaiId, int page, final FengcaiCommendListView commendListView) {

        // The proxy method is getFengcaiCommend, yet it yields a ListEntity page selected by page.
        Call<ListEntity> call = fengcaiApi.getFengcaiCommend(uid, fengcaiId, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // An "ok" reply hands the content list straight to the view, with the same
                    // empty-list behaviour as the other list calls.
                    commendListView.successFengcaiCommendList(response.body().getContent());
                } else {
                    commendListView.failFengcaiCommendList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                commendListView.failFengcaiCommendList("网络问题请稍后重试");
            }
        });
    }

    //关注/取消关注用户
    public void followUser(String uid, String bid, final int type, final FollowStoryView followStoryView) {

        // type is final because the callback below reads it after this method has already
        // returned.
        Call<ContentEntity> call = fengcaiApi.followUser(uid, bid, type);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // type only chooses the message: 0 reports a follow, and any other value, for
                    // example 1, reports an unfollow; both go to successFollow.
                    if (type == 0) {
                        followStoryView.successFollow("关注成功");
                    } else {
                        followStoryView.successFollow("取消关注");
                    }
                } else {
                    // A rejected request goes to failFollow whatever type was, so the failure path
                    // can't tell a follow from an unfollow.
                    followStoryView.failFollow(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                followStoryView.failFollow("网络问题请稍后重试");
            }
        });
    }

    //我关注的老师列表
    public void getFollowList(String uid, int page, final FollowTeacherView followTeacherView) {

        // Only uid and page are sent; the server decides which teachers belong to the list.
        Call<ListEntity> call = fengcaiApi.getFollowList(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // getFollowList and getFansList report through the same FollowTeacherView
                    // methods, so a view handling both cannot tell from the callback which list
                    // arrived.
                    followTeacherView.successFollowTeacher(response.body().getContent());
                } else {
                    followTeacherView.failFollowTeacher(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                followTeacherView.failFollowTeacher("网络问题请稍后重试");
            }
        });
    }

    //老师的粉丝列表
    public void getFansList(String uid, int page, final FollowTeacherView followTeacherView) {

        // The flow is the same as getFollowList; only the proxy method differs.
        Call<ListEntity> call = fengcaiApi.getFansList(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    followTeacherView.successFollowTeacher(response.body().getContent());
                } else {
                    followTeacherView.failFollowTeacher(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                // The fixed retry message reaches failFollowTeacher whichever of the two lists was
                // requested.
                followTeacherView.failFollowTeacher("网络问题请稍后重试");
            }
        });
    }

}
