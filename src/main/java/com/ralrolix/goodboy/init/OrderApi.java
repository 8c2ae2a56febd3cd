/*
 * Retrofit declarations for scheduled classes and orders: teacher and student order lists, class
 * details, leave requests, homework, payment, billing, withdrawal and reviews. List calls take a
 * page number, and several take an int status that filters the results on the server. Each method
 * returns an unexecuted Call, with arguments as query parameters on POST.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OrderApi {
    /**
     * The teacher list is filtered by status and also by a year, month and day date.
     */
    @POST("index.php?s=/service/Apclass/gets_class_list_teacher")
    Call<ListEntity> getTeacherOrder(@Query("uid") String uid, @Query("status") int status, @Query("page") int page, @Query("year") int year, @Query("month") int month, @Query("day") int day);

    @POST("index.php?s=/Service/Apclass/get_apclass_log")
    Call<MapEntity> getCourseDetail(@Query("uid") String uid, @Query("log_id") String logId);

    @POST("index.php?s=/Service/Apclass/gets_leave_list")
    Call<ListEntity> getLeaveList(@Query("uid") String uid, @Query("type") int type, @Query("page") int page);

    /**
     * One endpoint handles a leave request, and the int status passed with it is its decision.
     */
    @POST("index.php?s=/Service/Apclass/agree_leave")
    Call<ContentEntity> dealLeave(@Query("uid") String uid, @Query("log_id") String logId, @Query("status") int status);

    @POST("index.php?s=/Service/Apclass/submit_leave")
    Call<ContentEntity> takeLeave(@Query("uid") String uid, @Query("log_id") String logId, @Query("leave_content") String content, @Query("leave_name") String name);

    @POST("index.php?s=/Service/Users/gets_billing")
    Call<ListEntity> getBillList(@Query("uid") String uid, @Query("page") int page);

    @POST("index.php?s=/service/Apclass/gets_class_list_student")
    Call<ListEntity> getStudentOrder(@Query("uid") String uid, @Query("status") int status, @Query("page") int page);

    @POST("index.php?s=/Service/Apclass/arrange_work")
    Call<ContentEntity> publishWork(@Query("uid") String uid, @Query("log_id") String log_id, @Query("work") String work);

    /**
     * The int channel picks the payment channel, and the server returns the payment details as a
     * MapEntity.
     */
    @POST("index.php?s=/service/Apclass/dopay")
    Call<MapEntity> getPayDetail(@Query("uid") String uid, @Query("id") String id, @Query("channel") int channel);

    /**
     * This shares the teacher-list endpoint with getTeacherOrder but filters by a student's
     * s_user_id instead of a date.
     */
    @POST("index.php?s=/service/Apclass/gets_class_list_teacher")
    Call<ListEntity> getTeacherAndStudent(@Query("uid") String uid, @Query("s_user_id") String s_user_id, @Query("status") int status, @Query("page") int page);

    /**
     * This has the same endpoint and parameters as HelpApi.withDraw.
     */
    @POST("index.php?s=/service/Users/withdraw")
    Call<ContentEntity> withDraw(@Query("uid") String uid, @Query("bank_card") String bank_card, @Query("bank_name") String bank_name, @Query("realname") String realname, @Query("fee") String fee);

    @POST("index.php?s=/Service/Apclass/gets_order")
    Call<ListEntity> getOrders(@Query("uid") String uid, @Query("page") int page);

    /**
     * A class review carries text, three image slots i1 to i3 and three separate int ratings.
     */
    @POST("index.php?s=/service/Apclass/comment_apclass_log")
    Call<ContentEntity> commendCourse(@Query("uid") String uid, @Query("log_id") String log_id, @Query("content") String content, @Query("i1") String i1, @Query("i2") String i2, @Query("i3") String i3, @Query("rank1") int rank1
            , @Query("rank2") int rank2, @Query("rank3") int rank3);

    /**
     * A homework comment carries one int rank, unlike the three ratings of commendCourse.
     */
    @POST("index.php?s=/Service/Apclass/comment_work")
    Call<ContentEntity> commendWork(@Query("uid") String uid, @Query("log_id") String log_id, @Query("comment_content") String comment_content, @Query("rank") int rank);
}
