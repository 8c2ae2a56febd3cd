/*
 * Retrofit declarations for the open-class service: the newest class, one class by opid, and a
 * paged class list. Each method returns an unexecuted Call, and its arguments travel as URL query
 * parameters on a POST.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CourseApi {
    @POST("index.php?s=/Service/Openclass/get_newopclass")
    Call<MapEntity> getLiveCourse(@Query("uid") String uid);

    @POST("index.php?s=/Service/Openclass/get_opclass")
    Call<MapEntity> getLiveDetail(@Query("uid") String uid, @Query("opid") String opid);

    @POST("index.php?s=/Service/Openclass/get_opclass_list")
    Call<ListEntity> getCourseList(@Query("uid") String uid, @Query("page") int page);
}
