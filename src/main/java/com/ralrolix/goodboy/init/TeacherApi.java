/*
 * Declares the Retrofit endpoints for the teacher side: home data, teacher lists and details,
 * profile and certificate updates, schedules, comments, homework lists, and starting and ending
 * class sessions. As in StudentApi, every method is a POST with all arguments sent as query
 * parameters, and each returns an unexecuted Call.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TeacherApi {
    @POST("index.php?s=/Service/Teacher/index")
    Call<MapEntity>getMainTeacher(@Query("uid")String uid);
    @POST("index.php?s=/service/Teacher/gets_teacher")
    Call<ListEntity>getTeacherList(@Query("uid")String uid, @Query("page")int page);
    /**
     * Overloaded with the two-argument getTeacherDetail below; both hit get_teacher, and this form
     * omits s_user_id.
     */
    @POST("index.php?s=/Service/Teacher/get_teacher")
    Call<MapEntity>getTeacherDetail(@Query("uid")String uid);
    /**
     * Each update method through updateTeacherYear posts to update_teacher with uid plus only the
     * fields it names, so certificates, experience and show images can be changed in separate
     * calls.
     */
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherSpecial(@Query("uid")String uid, @Query("speciality")String skill);
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherIdcard(@Query("uid")String uid, @Query("cert_idcard_front")String front, @Query("cert_idcard_back")String back,@Query("real_name")String name);
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherQualified(@Query("uid")String uid, @Query("cert_graduated")String schoolcertify, @Query("cert_teacher")String teachercertify,@Query("cert_1")String travelcertify,@Query("graduated_school")String schoolname);
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherExper(@Query("uid")String user_id,@Query("starttime")String stime,@Query("endtime")String eTime,@Query("exper")String exper);
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherFengcai(@Query("uid")String user_id,@Query("show1")String img1,@Query("show2")String img2,@Query("show3")String img3);
    @POST("index.php?s=/Service/Teacher/update_teacher")
    Call<ContentEntity>updateTeacherYear(@Query("uid")String user_id,@Query("years")String year);

    /**
     * Same name and arguments as StudentApi.getWorkList, but routed to the teacher variant of the
     * list.
     */
    @POST("index.php?s=/Service/Apclass/gets_work_list_teacher")
    Call<ListEntity>getWorkList(@Query("uid")String user_id,@Query("status")int status,@Query("page")int page);
    @POST("index.php?s=/service/Teacher/gets_comment")
    Call<ListEntity>getCommendList(@Query("uid")String user_id,@Query("t_user_id")String teacher_id,@Query("page")int page);
    @POST("index.php?s=/service/Teacher/get_schedule")
    Call<ListEntity>getTeacherTime(@Query("uid")String user_id);
    @POST("index.php?s=/Service/Apclass/start_class")
    Call<MapEntity>startTeacherClass(@Query("uid")String user_id,@Query("log_id")String log_id);
    @POST("index.php?s=/service/Teacher/query_course")
    Call<ListEntity>getTeacherCourse(@Query("uid")String user_id);
    /**
     * Closes a session by the same log_id that startTeacherClass takes.
     */
    @POST("index.php?s=/Service/Apclass/end_class")
    Call<ContentEntity>stopCourse(@Query("uid")String user_id,@Query("log_id")String log_id);
    @POST("index.php?s=/Service/Teacher/get_teacher")
    Call<MapEntity>getTeacherDetail(@Query("uid")String user_id,@Query("s_user_id")String student_id);
    /**
     * The whole schedule goes as one string in the data parameter, so its format is whatever the
     * caller encodes, and it is URL-encoded into the request line.
     */
    @POST("index.php?s=/Service/Teacher/set_schedule")
    Call<ContentEntity>setTeachTime(@Query("uid")String user_id,@Query("data")String times);
    @POST("index.php?s=/Service/Apclass/get_apclass_month")
    Call<ListEntity>getMonthCourse(@Query("uid")String user_id,@Query("teacher_id")String teacher_id,@Query("year")String year,@Query("month")String month);
    /**
     * Narrows getMonthCourse by one more date part, day, for the same teacher.
     */
    @POST("index.php?s=/Service/Apclass/get_apclass_day")
    Call<ListEntity>getCourseTime(@Query("uid")String user_id,@Query("teacher_id")String teacher_id,@Query("year")String year,@Query("month")String month,@Query("day")String day);
}
