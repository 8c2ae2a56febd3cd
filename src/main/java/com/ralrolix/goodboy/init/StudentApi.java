/*
 * Declares the Retrofit endpoints for the student side: labels, student home data, followed
 * teachers, profile and family details, homework and class sessions, and booking orders. Every
 * method is a POST whose arguments are all sent as URL query parameters after the fixed s= route
 * in the relative path. Results come back as list, map, content or string envelope types, and
 * nothing is sent until the returned Call is executed or enqueued.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL of whichever
 * Retrofit instance creates this interface; a null String argument makes Retrofit leave that query
 * parameter out.
 */
public interface StudentApi {
    @POST("index.php?s=/service/Common/gets_label")
    Call<ListEntity>getLabelList(@Query("uid")String uid,@Query("type")int type);
    @POST("index.php?s=/Service/Student/index")
    Call<MapEntity>getMainStudent(@Query("uid")String uid);
    @POST("index.php?s=/service/Student/my_collect")
    Call<ListEntity>getFollowTeacher(@Query("uid")String uid,@Query("page")int page);
    /**
     * Only the int type argument tells calls to this endpoint apart; it is sent unchanged.
     */
    @POST("index.php?s=/service/Student/collect")
    Call<ContentEntity>followTeacher(@Query("uid")String uid,@Query("teacher_id")String id,@Query("type")int type);
    @POST("index.php?s=/service/Users/get_profile")
    Call<MapEntity>getStudentProfile(@Query("id")String id);
    /**
     * Each update method from here to updateSex posts to the same update_profile route with uid
     * plus the fields it names, so one call changes one profile value; updateProvince instead
     * sends province, city and district together.
     */
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateCharacter(@Query("uid")String uid,@Query("character_level")String character);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateAge(@Query("uid")String uid,@Query("age")String age);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateRole(@Query("uid")String uid,@Query("role")String role);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateSchool(@Query("uid")String uid,@Query("school")String school);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateSign(@Query("uid")String uid,@Query("signature")String sign);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateAddress(@Query("uid")String uid,@Query("address")String address);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateName(@Query("uid")String uid,@Query("name")String name);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateLike(@Query("uid")String uid,@Query("hobby")String hobby);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateXinge(@Query("uid")String uid,@Query("character")String xinge);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateBirth(@Query("uid")String uid,@Query("birthday")String birth);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateHeadImage(@Query("uid")String uid,@Query("head_pic")String headurl);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateGoodAddress(@Query("uid")String uid,@Query("goods_address")String address);
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateProvince(@Query("uid")String uid,@Query("province")String province,@Query("city")String city,@Query("district")String district);
    /**
     * Unlike the other profile setters, sex is an int, written as its decimal text in the query
     * string.
     */
    @POST("index.php?s=/service/Users/update_profile")
    Call<ContentEntity>updateSex(@Query("uid")String uid,@Query("sex")int sex);

    /**
     * Shares the get_profile route with getStudentProfile but sends cid alongside id.
     */
    @POST("index.php?s=/service/Users/get_profile")
    Call<MapEntity>getUserProfile(@Query("cid")String cid,@Query("id")String user_id);

    @POST("index.php?s=/Service/Student/gets_question")
    Call<ListEntity>getStudentTest();

    /**
     * Family details go to update_student rather than update_profile, all seven fields in one
     * request, and this is the only call here that expects a StringEntity reply.
     */
    @POST("index.php?s=/Service/Student/update_student")
    Call<StringEntity>updateFamily(@Query("uid")String user_id,@Query("home_img")String img,@Query("home_address")String address,@Query("father_name")String fatherName,@Query("mother_name")String mothername,@Query("moher_mobile")String mothermobile,@Query("father_mobile")String fathermobile);

    @POST("index.php?s=/Service/Student/get_student")
    Call<MapEntity>getFamilyProfile(@Query("uid")String user_id);

    @POST("index.php?s=/Service/Apclass/gets_work_list")
    Call<ListEntity>getWorkList(@Query("uid")String user_id,@Query("status")int status,@Query("page")int page);
    @POST("index.php?s=/Service/Apclass/get_order")
    Call<MapEntity>getOrderDetail(@Query("uid")String user_id,@Query("id")String id);
    @POST("index.php?s=/Service/Apclass/get_comment")
    Call<MapEntity>getCommendDetail(@Query("uid")String user_id,@Query("log_id")String log_id);
    /**
     * This call names the user user_id rather than uid, and its type is a String.
     */
    @POST("index.php?s=/Service/Apclass/do_work")
    Call<ContentEntity>doWork(@Query("user_id")String user_id, @Query("log_id")String log_id, @Query("content")String content, @Query("video_url")String video_url, @Query("video_img")String video_img, @Query("type")String type);
    @POST("index.php?s=/Service/Apclass/join_class")
    Call<MapEntity>startStudentClass(@Query("uid")String user_id, @Query("log_id")String log_id);
    /**
     * The booking date and start time are sent as separate string parts: year, month, day and
     * stime.
     */
    @POST("index.php?s=/service/Apclass/create_order")
    Call<ContentEntity>createOrder(@Query("uid")String user_id, @Query("tid")String teacher_id, @Query("year")String year, @Query("month")String month, @Query("day")String day, @Query("stime")String stime, @Query("course_id")String course_id);
    /**
     * Posts to update_student like updateFamily, but sends only the int parent value.
     */
    @POST("index.php?s=/Service/Student/update_student")
    Call<ContentEntity>updateParent(@Query("uid")String user_id, @Query("parent")int parent);
}
