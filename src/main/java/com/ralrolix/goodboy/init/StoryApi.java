/*
 * Retrofit declarations for the story service: a paged story list, one story by story_id, the
 * newest story, buying access, collecting stories and the user's collected stories. Each method
 * returns an unexecuted Call, with arguments as query parameters on POST.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StoryApi {
    @POST("index.php?s=/service/Story/get_story_list")
    Call<ListEntity> getStoryList(@Query("uid") String uid, @Query("page") int page);

    @POST("index.php?s=/service/Story/get_story")
    Call<MapEntity> getStoryDetail(@Query("uid") String uid, @Query("story_id") String id);

    @POST("index.php?s=/service/Story/get_newstory")
    Call<MapEntity> getNewStory(@Query("uid") String uid);

    /**
     * Buying sends a month count and an int channel, and the server returns the order record as a
     * MapEntity.
     */
    @POST("index.php?s=/service/Story/buy_story")
    Call<MapEntity> getAlipayOrder(@Query("uid") String uid, @Query("months") int months, @Query("channel") int channel);

    /**
     * The int type is sent unchanged and decides the collect action, and the reply is a
     * StringEntity.
     */
    @POST("index.php?s=/service/Story/collect")
    Call<StringEntity> followStory(@Query("uid") String uid, @Query("story_id") String fid, @Query("type") int type);

    @POST("index.php?s=/service/Story/my_collect")
    Call<ListEntity> getFollowStory(@Query("uid") String uid, @Query("page") int page);
}
