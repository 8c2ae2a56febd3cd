/*
 * Sends help-related requests to the same fixed server: a service list, a product list, feedback
 * and a withdrawal. Each method enqueues a Call from the HelpApi proxy and returns at once. When
 * the body's error field equals "ok", the view's success method gets the body's content; otherwise
 * the failure method gets errmsg, and a transport failure gets a fixed retry message. Each object
 * builds its Retrofit instance and proxy once, and all its calls share them.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.StringEntity;
import com.ralrolix.goodboy.init.HelpApi;
import com.ralrolix.goodboy.view.FankuiView;
import com.ralrolix.goodboy.view.ServiceView;
import com.ralrolix.goodboy.view.WithDrawView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HelpGet {

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");

    private Map<String, Object> map = new HashMap<>();

    /**
     * Built the same way as in the other request classes, so this instance sends to the same base
     * URL through the client from StatusInterceptor.client().
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl("http://www.kidsapp.example/")
            .client(StatusInterceptor.client())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Must stay below retrofit, because field initializers run in order and retrofit would
     * otherwise still be null here.
     */
    private HelpApi helpApi = retrofit.create(HelpApi.class);

    //服务中心列表
    public void getServiceList(final ServiceView serviceView) {
        // Takes no arguments, and the whole list arrives in one response with no paging.
        Call<ListEntity> call = helpApi.getServiceList();
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                // A null error field fails this equality test and is reported as a failure.
                if ("ok".equals(response.body().getError())) {
                    serviceView.successServiceList(response.body().getContent());
                } else {
                    serviceView.failServiceList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                serviceView.failServiceList("网络问题请稍后重试");
            }
        });
    }

    /**
     * Products are reported through ServiceView's service-list methods, so a view that issues both
     * requests has to track for itself which one answered.
     */
    public void getProductList(final ServiceView serviceView) {
        Call<ListEntity> call = helpApi.getGoodProduct();
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    serviceView.successServiceList(response.body().getContent());
                } else {
                    serviceView.failServiceList(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                serviceView.failServiceList("网络问题请稍后重试");
            }
        });
    }

    //反馈
    public void commendFankui(String uid, String object, String content, int type, String bid, final FankuiView fankuiView) {

        // type and bid are forwarded unchanged, and the StringEntity content goes to successFankui
        // exactly as the server sent it.
        Call<StringEntity> call = helpApi.commendFankui(uid, object, content, type, bid);
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    fankuiView.successFankui(response.body().getContent());
                } else {
                    fankuiView.failFankui(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                fankuiView.failFankui("网络问题请稍后重试");
            }
        });
    }

    //提现
    public void withDraw(String uid, String bank_card, String bank_name, String realname, String fee, final WithDrawView drawView) {

        // fee is passed as a String, so no parsing or rounding happens on this side; the server
        // receives the text exactly as given.
        Call<ContentEntity> call = helpApi.withDraw(uid, bank_card, bank_name, realname, fee);
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Unlike the fixed-text confirmations elsewhere, success hands the server's
                    // content to the view.
                    drawView.successDraw(response.body().getContent());
                } else {
                    drawView.failDraw(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {
                // Any transport failure, including one after the server may already have acted, is
                // reported only with the fixed retry message.
                drawView.failDraw("网络问题请稍后重试");
            }
        });
    }
}
