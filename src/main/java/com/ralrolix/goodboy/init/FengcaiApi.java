/*
 * Retrofit declarations for the Fengcai post service: listing posts, deleting them, comments,
 * upvotes, publishing, and the follow and fan lists. Each method returns an unexecuted Call typed
 * by the response shape: ListEntity for pages of items, MapEntity for a single record and
 * ContentEntity for actions. All arguments are sent as query parameters on POST requests.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FengcaiApi {
    @POST("index.php?s=/service/Fengcai/get_fengcai_list")
    Call<ListEntity> getFengcaiList(@Query("uid") String uid, @Query("type") int type, @Query("page") int page);

    /**
     * This uses the same endpoint as getFengcaiList and adds bid, which limits the list to one
     * user's posts.
     */
    @POST("index.php?s=/service/Fengcai/get_fengcai_list")
    Call<ListEntity> getPersonFengcai(@Query("uid") String uid, @Query("type") int type, @Query("bid") String bid, @Query("page") int page);

    @POST("learning-site.example/index.php?s=/service/Fengcai/del_fengcai")
    Call<ContentEntity> delFengcai(@Query("uid") String uid, @Query("fengcai_id") String fid);

    @POST("index.php?s=/Service/Fengcai/my_follow")
    Call<ListEntity> getFollowList(@Query("uid") String uid, @Query("page") int page);

    @POST("index.php?s=/Service/Fengcai/my_fans")
    Call<ListEntity> getFansList(@Query("uid") String uid, @Query("page") int page);

    @POST("index.php?s=/service/Fengcai/get_fengcai")
    Call<MapEntity> getFengcaiDetail(@Query("uid") String uid, @Query("fengcai_id") String fid);

    @POST("index.php?s=/service/Fengcai/gets_comment")
    Call<ListEntity> getFengcaiCommend(@Query("uid") String uid, @Query("fengcai_id") String fid, @Query("page") int page);

    @POST("index.php?s=/service/Fengcai/comment")
    Call<ContentEntity> publishFengcaiCommend(@Query("uid") String uid, @Query("fengcai_id") String fid, @Query("content") String content);

    @POST("index.php?s=/service/Fengcai/upvote")
    Call<ContentEntity> addFengcaiUpvote(@Query("uid") String uid, @Query("fengcai_id") String fid, @Query("type") String type);

    /**
     * Publishing sends the author as user_id rather than uid, and this video form shares its
     * endpoint with publishFengcaiImage.
     */
    @POST("index.php?s=/service/Fengcai/add_fengcai")
    Call<ContentEntity> publishFengcaiVideo(@Query("user_id") String uid, @Query("content") String content, @Query("video_url") String video_url, @Query("video_img") String video_img, @Query("type") String type, @Query("address") String address);

    @POST("index.php?s=/service/Fengcai/add_fengcai")
    Call<ContentEntity> publishFengcaiImage(@Query("user_id") String uid, @Query("content") String content, @Query("type") String type,
                                             @Query("i1") String i1, @Query("i2") String i2, @Query("i3") String i3, @Query("i4") String i4, @Query("i5") String i5,
                                             @Query("i6") String i6, @Query("i7") String i7, @Query("i8") String i8, @Query("i9") String i9, @Query("address") String address);

    /**
     * The int type is passed through unchanged and chooses the kind of follow action on the
     * server.
     */
    @POST("index.php?s=/service/Fengcai/follow")
    Call<ContentEntity> followUser(@Query("uid") String uid, @Query("bid") String bid, @Query("type") int type);
}
