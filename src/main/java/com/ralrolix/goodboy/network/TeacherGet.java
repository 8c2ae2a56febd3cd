/*
 * Wraps each TeacherApi endpoint in an asynchronous request that reports back to a view interface.
 * The constructor builds one Retrofit instance with Gson conversion and the client from
 * StatusInterceptor.client(), and every method reuses the TeacherApi proxy it creates. Each method
 * enqueues its call, then routes the result one of three ways. A body whose error field equals
 * "ok" goes to the view's success method. Any other body sends its errmsg to the view's failure
 * method. A transport failure sends a fixed network-error message to that same failure method.
 * Methods share no state besides the proxy, so they can be called in any order.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.init.TeacherApi;
import com.ralrolix.goodboy.view.CommendListView;
import com.ralrolix.goodboy.view.MonthView;
import com.ralrolix.goodboy.view.StartClassView;
import com.ralrolix.goodboy.view.TeacherCourseView;
import com.ralrolix.goodboy.view.TeacherDetailView;
import com.ralrolix.goodboy.view.TeacherIdcardView;
import com.ralrolix.goodboy.view.TeacherListView;
import com.ralrolix.goodboy.view.TeacherMainView;
import com.ralrolix.goodboy.view.TeacherTimeView;
import com.ralrolix.goodboy.view.WorkView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no per-request state, so one instance can issue many requests; each method returns before
 * its callback runs, and results arrive through the view passed in.
 */
public class TeacherGet {

    /**
     * Read only in the constructor to build teacherApi; no method touches it afterwards.
     */
    private Retrofit retrofit;
    /**
     * Retrofit-generated implementation of TeacherApi; every request method in this class goes
     * through it.
     */
    private TeacherApi teacherApi;

    public TeacherGet() {
        // Relative paths in TeacherApi annotations resolve against this base URL, which must end
        // in a slash for Retrofit to accept it; RxJava support lets TeacherApi declare Observable
        // return types alongside Call.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.learnhub.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Eager validation is not enabled, so a malformed TeacherApi method fails when that method
        // is first called, not here.
        teacherApi = retrofit.create(TeacherApi.class);
    }

    /**
     * 上传身份证
     *
     * @param uid
     * @param cert_idcard_front
     * @param cert_idcard_back
     * @param real_name
     */
    public void updateIdcard(String uid, String cert_idcard_front, String cert_idcard_back, String real_name, final TeacherIdcardView idcardView) {
        // Building the Call sends nothing; enqueue below starts the request on a background thread
        // and returns at once.
        Call<ContentEntity> call = teacherApi.updateTeacherIdcard(uid, cert_idcard_front, cert_idcard_back, real_name);
        // Exactly one of onResponse or onFailure runs for each enqueued call.
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // Comparing from the constant means a null error field falls into the else branch
                // instead of throwing; e.g. a body with error "fail" and errmsg "x" ends in
                // failUpdate("x"). Any HTTP status that got a response lands in onResponse, not
                // onFailure.
                if ("ok".equals(response.body().getError())) {
                    // The success text is fixed on the client side; the body's content is not read
                    // for this update.
                    idcardView.successUpdate("提交成功");
                } else {
                    // The server's errmsg is passed to the view as is, with no fallback text.
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            // onFailure covers connection errors and failures to convert the response; the
            // Throwable is dropped, so the view only sees the fixed message.
            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 上传资格证
     *
     * @param uid
     * @param cert_graduated
     * @param cert_teacher
     * @param cert_1
     * @param school
     */
    public void updateQuality(String uid, String cert_graduated, String cert_teacher, String cert_1, String school, final TeacherIdcardView idcardView) {
        // Same flow as updateIdcard against the qualification endpoint, reporting through the same
        // two TeacherIdcardView methods and the same messages.
        Call<ContentEntity> call = teacherApi.updateTeacherQualified(uid, cert_graduated, cert_teacher, cert_1, school);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("提交成功");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 老师详情
     *
     * @param uid
     */
    public void getTeacherProfile(String uid, final TeacherDetailView detailView) {
        // Sends only uid; the overload below also sends studentId and otherwise behaves
        // identically.
        Call<MapEntity> call = teacherApi.getTeacherDetail(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // MapEntity content goes to the view unchanged; its keys are whatever the
                    // server returns.
                    detailView.successTeacherDetail(response.body().getContent());
                } else {
                    detailView.failTeacherDetail(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                detailView.failTeacherDetail("网络问题请稍后重试");
            }
        });
    }

    /**
     * 老师详情
     *
     * @param uid
     * @param studentId
     */
    public void getTeacherProfile(String uid, String studentId, final TeacherDetailView detailView) {
        // Differs from the overload above only in the request it builds; callbacks and messages
        // are the same.
        Call<MapEntity> call = teacherApi.getTeacherDetail(uid, studentId);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    detailView.successTeacherDetail(response.body().getContent());
                } else {
                    detailView.failTeacherDetail(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                detailView.failTeacherDetail("网络问题请稍后重试");
            }
        });
    }

    /**
     * 更新教师工作经历
     *
     * @param starttime
     * @param endtime
     * @param exper
     */
    public void updateExper(String uid, String starttime, String endtime, String exper, final TeacherIdcardView idcardView) {
        // starttime, endtime and exper are forwarded as given; no format or start-before-end check
        // happens here, so the server's errmsg is the only feedback on bad values.
        Call<ContentEntity> call = teacherApi.updateTeacherExper(uid, starttime, endtime, exper);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("提交成功");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 从业年限
     *
     * @param uid
     * @param year
     */
    public void updateYear(String uid, String year, final TeacherIdcardView idcardView) {
        // year travels as a String and is not parsed, so non-numeric input reaches the server
        // unchanged.
        Call<ContentEntity> call = teacherApi.updateTeacherYear(uid, year);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("提交成功");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 个人特长
     *
     * @param uid
     * @param special
     */
    public void updateSpecial(String uid, String special, final TeacherIdcardView idcardView) {
        // Same pattern as updateYear for the special field, reporting through TeacherIdcardView.
        Call<ContentEntity> call = teacherApi.updateTeacherSpecial(uid, special);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("提交成功");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 老师列表
     *
     * @param uid
     * @param page
     */
    public void getTeacherList(String uid, int page, final TeacherListView teacherListView) {
        // page is forwarded as is; the caller tracks which page comes next and how results are
        // appended.
        Call<ListEntity> call = teacherApi.getTeacherList(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // The ListEntity content is handed over whole; an empty list still counts as
                    // success.
                    teacherListView.successTeacherList(response.body().getContent());
                } else {
                    teacherListView.failTeacherList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                teacherListView.failTeacherList("网络问题请稍后重试");
            }
        });
    }

    /**
     * 设置授课时间
     *
     * @param uid
     * @param times
     */
    public void setTeachTime(String uid, String times, final TeacherTimeView timeView) {
        // times is sent as one string; any encoding of multiple slots must already be done by the
        // caller.
        Call<ContentEntity> call = teacherApi.setTeachTime(uid, times);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Uses its own success text and TeacherTimeView rather than the shared update
                    // messages.
                    timeView.successTime("设置成功");
                } else {
                    timeView.failTime(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                timeView.failTime("网络问题请稍后重试");
            }
        });
    }

    /**
     * Reports through TeacherListView, so time data reaches successTeacherList, the same method
     * getTeacherList uses; a view serving both calls cannot tell them apart by callback.
     */
    public void getTeacherTime(String uid, final TeacherListView teacherListView) {
        Call<ListEntity> call = teacherApi.getTeacherTime(uid);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    teacherListView.successTeacherList(response.body().getContent());
                } else {
                    teacherListView.failTeacherList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                teacherListView.failTeacherList("网络问题请稍后重试");
            }
        });
    }

    /**
     * The three show values are sent together in one request; there is no partial update of a
     * single slot here.
     */
    public void updateFengcai(String uid, String show1, String show2, String show3, final TeacherIdcardView idcardView) {
        Call<ContentEntity> call = teacherApi.updateTeacherFengcai(uid, show1, show2, show3);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("提交成功");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * 教师课程列表
     *
     * @param uid
     */
    public void getTeacherCourse(String uid, final TeacherCourseView courseView) {
        // Unlike getCourseTime, sends only uid, yet both report through the same TeacherCourseView
        // methods.
        Call<ListEntity> call = teacherApi.getTeacherCourse(uid);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    courseView.successTeacherCourse(response.body().getContent());
                } else {
                    courseView.failTeacherCourse(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                courseView.failTeacherCourse("网络问题请稍后重试");
            }
        });
    }

    /**
     * 教师某天课程列表
     *
     * @param uid
     * @param teacher_id
     * @param year
     * @param month
     * @param day
     * @param courseView
     */
    public void getCourseTime(String uid, String teacher_id, String year, String month, String day, final TeacherCourseView courseView) {
        // year, month and day are separate strings forwarded without validation, so a date such as
        // month "13" is left for the server to reject.
        Call<ListEntity> call = teacherApi.getCourseTime(uid, teacher_id, year, month, day);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    courseView.successTeacherCourse(response.body().getContent());
                } else {
                    courseView.failTeacherCourse(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                courseView.failTeacherCourse("网络问题请稍后重试");
            }
        });
    }

    /**
     * Like getCourseTime without the day, reporting to MonthView instead of TeacherCourseView.
     */
    public void getMonthCourse(String uid, String teacher_id, String year, String month, final MonthView monthView) {
        Call<ListEntity> call = teacherApi.getMonthCourse(uid, teacher_id, year, month);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    monthView.successMonthList(response.body().getContent());
                } else {
                    monthView.failMonthList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                monthView.failMonthList("网络问题请稍后重试");
            }
        });
    }

    /**
     * 开始上课
     *
     * @param uid
     * @param log_id
     */
    public void getStartClass(String uid, String log_id, final StartClassView startClassView) {
        // MapEntity content goes to successStart; stopClass below takes the same log_id, but
        // nothing here enforces that this call ran first.
        Call<MapEntity> call = teacherApi.startTeacherClass(uid, log_id);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    startClassView.successStart(response.body().getContent());
                } else {
                    startClassView.failStart(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                startClassView.failStart("网络问题请稍后重试");
            }
        });
    }

    /**
     * Reports through TeacherIdcardView with its own success text, so the view's successUpdate
     * shows a different message here than after profile updates.
     */
    public void stopClass(String uid, String log_id, final TeacherIdcardView idcardView) {
        Call<ContentEntity> call = teacherApi.stopCourse(uid, log_id);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    idcardView.successUpdate("结束上课");
                } else {
                    idcardView.failUpdate(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                idcardView.failUpdate("网络问题请稍后重试");
            }
        });
    }

    /**
     * teacher_id selects whose items are listed while uid identifies the caller; page is forwarded
     * unchanged.
     */
    public void getCommendList(String uid, String teacher_id, int page, final CommendListView commendListView) {
        Call<ListEntity> call = teacherApi.getCommendList(uid, teacher_id, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    commendListView.successCommendList(response.body().getContent());
                } else {
                    commendListView.failCommendList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                commendListView.failCommendList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Single request whose MapEntity content goes straight to successTeacherMain.
     */
    public void getMainTeacher(String uid, final TeacherMainView teacherMainView) {
        Call<MapEntity> call = teacherApi.getMainTeacher(uid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    teacherMainView.successTeacherMain(response.body().getContent());
                } else {
                    teacherMainView.failTeacherMain(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                teacherMainView.failTeacherMain("网络问题请稍后重试");
            }
        });
    }

    /**
     * status and page are sent as ints without range checks; their meaning is set by the server's
     * handling of this endpoint.
     */
    public void getWorkList(String uid, int status, int page, final WorkView workView) {
        Call<ListEntity> call = teacherApi.getWorkList(uid, status, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    workView.successWorkList(response.body().getContent());
                } else {
                    workView.failWorkList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                workView.failWorkList("网络问题请稍后重试");
            }
        });
    }
}
