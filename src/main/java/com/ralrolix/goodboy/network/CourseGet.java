/*
 * Fetches course data from a remote HTTP API through Retrofit and reports each outcome to a view
 * callback. Each public method builds a call on the shared CourseApi proxy, enqueues it
 * asynchronously, and maps the response to one success or one failure callback on the view it was
 * given. A body whose error field equals "ok" counts as success. A missing body or a transport
 * failure reports a fixed retry message, and any other body reports its own errmsg.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.init.CourseApi;
import com.ralrolix.goodboy.view.CourseLiveView;
import com.ralrolix.goodboy.view.LiveCourseView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CourseGet {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");
    private Map<String, Object> map = new HashMap<>();
    /**
     * Gson turns JSON bodies into the entity types; the RxJava adapter is registered, but these
     * methods use plain enqueued Calls.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://www.course-host.example/")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())//请求数据处理
            .build();
    /**
     * Retrofit builds the CourseApi implementation once per CourseGet instance, and all three
     * requests share it.
     */
    private CourseApi courseApi = retrofit.create(CourseApi.class);


    /**
     * 获取课程列表
     */
    public void getCourseList(String uid, int page, final LiveCourseView course) {
        Call<ListEntity> call = courseApi.getCourseList(uid, page);
        // enqueue runs the request off the calling thread; on Android, Retrofit delivers these
        // callbacks on the main thread.
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                // Retrofit leaves the body null for non-2xx responses, so server errors get the
                // same retry message as a network failure.
                if (response.body() == null) {
                    course.failLiveCourse("网络问题请稍后重试");
                } else if ("ok".equals(response.body().getError())) {
                    course.successLiveCourse(response.body().getContent());
                } else {
                    course.failLiveCourse(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                course.failLiveCourse("网络问题请稍后重试");
            }
        });
    }

    /**
     * Same success and failure mapping as getCourseList, but it reports map-shaped content through
     * CourseLiveView.
     */
    public void getLiveCourse(String uid, final CourseLiveView courseLiveView) {
        Call<MapEntity> call = courseApi.getLiveCourse(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if (response.body() == null) {
                    courseLiveView.failCourse("网络问题请稍后重试");
                } else if ("ok".equals(response.body().getError())) {
                    courseLiveView.successCourse(response.body().getContent());
                } else {
                    courseLiveView.failCourse(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                courseLiveView.failCourse("网络问题请稍后重试");
            }
        });
    }

    /**
     * Fetches the detail for one opid and reports through the same CourseLiveView callbacks as
     * getLiveCourse, so the callback alone does not show which request answered.
     */
    public void getLiveDetail(String uid, String opid, final CourseLiveView courseLiveView) {
        Call<MapEntity> call = courseApi.getLiveDetail(uid, opid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if (response.body() == null) {
                    courseLiveView.failCourse("网络问题请稍后重试");
                } else if ("ok".equals(response.body().getError())) {
                    courseLiveView.successCourse(response.body().getContent());
                } else {
                    courseLiveView.failCourse(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                courseLiveView.failCourse("网络问题请稍后重试");
            }
        });
    }



}
