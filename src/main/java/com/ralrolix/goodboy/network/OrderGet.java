/*
 * Sends order, course, comment, homework, leave and bill requests to a remote server and reports
 * each outcome to a view callback. The constructor builds one Retrofit client with Gson conversion
 * and the HTTP client from StatusInterceptor, and every public method turns its arguments into a
 * Call from OrderApi and enqueues it. A reply counts as success only when the body's error field
 * is exactly "ok"; otherwise the server's errmsg goes to the view's fail method, and a transport
 * failure sends a fixed network message instead. No per-request state is kept, so the methods may
 * be called in any order and overlap freely.
 */
package com.ralrolix.goodboy.network;

import android.util.Log;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.init.OrderApi;
import com.ralrolix.goodboy.view.BillView;
import com.ralrolix.goodboy.view.CommendView;
import com.ralrolix.goodboy.view.CourseDetailView;
import com.ralrolix.goodboy.view.LeaveView;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.view.PayView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderGet {
    private Retrofit retrofit;
    private OrderApi orderApi;

    public OrderGet() {
        // Each new OrderGet builds its own Retrofit instance and API proxy; the two fields are
        // assigned only here and read by every request method.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.school-app.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // create returns a proxy that turns OrderApi method calls into HTTP requests using this
        // Retrofit's base URL, client and Gson converter, so it must come after build.
        orderApi = retrofit.create(OrderApi.class);
    }

    /**
     * Requests payment details for a course on the given payment channel and hands the resulting
     * content map to payView. enqueue returns at once; on Android, Retrofit delivers the callback
     * later on the main thread, so the view may update widgets directly.
     */
    public void getPayDetail(String uid, String courseId, int payChannel, final PayView payView) {
        Call<MapEntity> call = orderApi.getPayDetail(uid, courseId, payChannel);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                // Calling equals on the literal means a null error field falls into the failure
                // branch instead of throwing. For example, a body with error "fail" or no error
                // field sends its errmsg to failPay.
                if ("ok".equals(response.body().getError())) {
                    // Logs the content's text under tag "aa" before the view receives the same
                    // object.
                    Log.d("aa", response.body().getContent().toString());
                    payView.successPay(response.body().getContent());
                } else {
                    payView.failPay(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                // Retrofit calls onFailure for I/O errors and body conversion failures, not for
                // HTTP error statuses, which still arrive in onResponse. The user gets a fixed
                // message rather than the throwable's own text.
                payView.failPay("网络问题请稍后重试");
            }
        });
    }

    /**
     * Fetches one page of a student's orders filtered by status. Success and failure go to the
     * same OrderListView methods used by the other list requests here, so one view can serve
     * several of these lists.
     */
    public void getStudentOrder(String uid, int status, int page, final OrderListView orderListView) {
        Call<ListEntity> call = orderApi.getStudentOrder(uid, status, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    orderListView.successOrderList(response.body().getContent());
                } else {
                    orderListView.failOrderList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                orderListView.failOrderList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Like getStudentOrder but adds year, month and day, which are passed to OrderApi unchanged.
     */
    public void getTeacherOrder(String uid, int status, int page, int year, int month, int day, final OrderListView orderListView) {
        Call<ListEntity> call = orderApi.getTeacherOrder(uid, status, page, year, month, day);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    orderListView.successOrderList(response.body().getContent());
                } else {
                    orderListView.failOrderList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                orderListView.failOrderList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Submits a course comment with text, i1, i2, i3 and three integer ranks. On success the view
     * receives a fixed local message, not anything from the response body.
     */
    public void commendCourse(String uid, String logId, String content, String i1, String i2, String i3, int rank1, int rank2, int rank3, final CommendView commendView) {
        Call<ContentEntity> call = orderApi.commendCourse(uid, logId, content, i1, i2, i3, rank1, rank2, rank3);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // Only the error and errmsg fields of ContentEntity are read; its content is not
                // passed on.
                if("ok".equals(response.body().getError())){
                    commendView.successCommend("评论成功");
                }else{
                    commendView.failCommend(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                commendView.failCommend("网络问题请稍后重试");
            }
        });
    }

    /**
     * Pages through the user's orders with no status filter and reports through the shared
     * OrderListView methods.
     */
    public void getOrders(String uid, int page, final OrderListView orderListView) {
        Call<ListEntity> call = orderApi.getOrders(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    orderListView.successOrderList(response.body().getContent());
                } else {
                    orderListView.failOrderList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                orderListView.failOrderList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Lists orders for a uid and studentId pair, filtered by status and paged. Results go to the
     * same successOrderList and failOrderList as the other order lists.
     */
    public void getTeacherAndStudent(String uid, String studentId, int status, int page, final OrderListView orderListView) {
        Call<ListEntity> call = orderApi.getTeacherAndStudent(uid, studentId, status, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    orderListView.successOrderList(response.body().getContent());
                } else {
                    orderListView.failOrderList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                orderListView.failOrderList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Fetches the detail map for one logId and passes it to the course detail view. Like
     * getPayDetail, it logs the content under tag "aa" first.
     */
    public void getCourseDetail(String uid, String logId, final CourseDetailView courseDetailView) {
        Call<MapEntity> call = orderApi.getCourseDetail(uid, logId);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    Log.d("aa", response.body().getContent().toString());
                    courseDetailView.successCourseDetail(response.body().getContent());
                } else {
                    courseDetailView.failCourseDetail(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                courseDetailView.failCourseDetail("网络问题请稍后重试");
            }
        });
    }

    /**
     * Sends the work text for a logId and reuses CommendView. Because its success text differs
     * from the comment methods, a view that shares CommendView across both can tell them apart
     * only by that string.
     */
    public void publishWork(String uid, String logId, String work, final CommendView commendView) {
        Call<ContentEntity> call = orderApi.publishWork(uid, logId, work);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    commendView.successCommend("布置成功");
                } else {
                    commendView.failCommend(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                commendView.failCommend("网络问题请稍后重试");
            }
        });
    }

    /**
     * Comments on submitted work with text and a single rank. It reports the same fixed success
     * text as commendCourse.
     */
    public void commendWork(String uid, String logId, String content, int rank, final CommendView commendView) {
        Call<ContentEntity> call = orderApi.commendWork(uid, logId, content, rank);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    commendView.successCommend("评论成功");
                } else {
                    commendView.failCommend(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                commendView.failCommend("网络问题请稍后重试");
            }
        });
    }

    /**
     * Submits a leave request with content and name for a logId and reports to LeaveView with a
     * fixed success message.
     */
    public void takeLeave(String uid, String logId, String content, String name, final LeaveView leaveView) {
        Call<ContentEntity> call = orderApi.takeLeave(uid, logId, content, name);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    leaveView.successLeave("已提交请假申请");
                } else {
                    leaveView.failLeave(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                leaveView.failLeave("网络问题请稍后重试");
            }
        });
    }

    /**
     * Lists leave records by type and page. Results reuse OrderListView, so the view gets the same
     * list callback it gets for orders.
     */
    public void getLeaveList(String uid, int type, int page, final OrderListView orderListView) {
        Call<ListEntity> call = orderApi.getLeaveList(uid, type, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    orderListView.successOrderList(response.body().getContent());
                } else {
                    orderListView.failOrderList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                orderListView.failOrderList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Sends a status for the leave record identified by logId and reports through the same
     * LeaveView methods that takeLeave uses.
     */
    public void dealLeave(String uid, String logId, int status, final LeaveView leaveView) {
        Call<ContentEntity> call = orderApi.dealLeave(uid, logId, status);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    leaveView.successLeave("已同意请假申请");
                } else {
                    leaveView.failLeave(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                leaveView.failLeave("网络问题请稍后重试");
            }
        });
    }

    /**
     * Fetches one page of bills and passes the list content to BillView. A non-"ok" error goes to
     * failBillList with the server's message.
     */
    public void getBillList(String uid, int page, final BillView billView) {
        Call<ListEntity> call = orderApi.getBillList(uid, page);
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    billView.successBillList(response.body().getContent());
                } else {
                    billView.failBillList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                billView.failBillList("网络问题请稍后重试");
            }
        });
    }
}
