/*
 * Retrofit declarations for the article service: paged article lists by cat_id, one article by id,
 * collecting an article, the user's collected articles, and ad lists. Arguments are sent as query
 * parameters on POST requests.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ParentApi {
    @POST("index.php?s=/service/Article/get_article_list")
    Call<ListEntity> getParentList(@Query("uid") String uid, @Query("cat_id") int catId, @Query("page") int page);

    @POST("index.php?s=/service/Article/get_article")
    Call<MapEntity> getParentDetail(@Query("uid") String uid, @Query("article_id") String id);

    /**
     * The int type is sent unchanged and decides the kind of collect action on the server.
     */
    @POST("index.php?s=/service/Article/collect")
    Call<ContentEntity> collectParent(@Query("uid") String uid, @Query("article_id") String id, @Query("type") int type);

    @POST("index.php?s=/service/Article/my_collect")
    Call<ListEntity> getFollowParent(@Query("uid") String uid, @Query("page") int page);

    /**
     * This is the only call here without uid: ads are chosen by pid alone, through the Common/ad
     * endpoint.
     */
    @POST("index.php?s=/service/Common/ad")
    Call<ListEntity> getAddMessage(@Query("pid") int pid);
}
