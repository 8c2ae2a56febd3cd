/*
 * Single Retrofit endpoint that fetches one page of learn entries for an int user id.
 */
package com.ralrolix.goodboy.init;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TestApi {
    @POST("index.php?s=/Service/Learn/gets_learn")
    Call<ContentModel> getCircleList(@Query("uid")int user_id,@Query("page")int page);
}
