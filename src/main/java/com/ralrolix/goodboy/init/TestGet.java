/*
 * Builds its own Retrofit client for TestApi and fetches one page of circle entries
 * asynchronously, reporting the outcome to a TestView.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.network.StatusInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestGet {
    public TestApi service;

    public TestGet(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://learn-host.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service =retrofit.create(TestApi.class);
    }

    public void getTest(final TestView testView,int page){
        // The user id is fixed at 3 here; only the page comes from the caller.
        Call<ContentModel> call=service.getCircleList(3,page);
        // enqueue returns at once; on Android Retrofit delivers these callbacks on the main
        // thread, so the view methods run there.
        call.enqueue(new Callback<ContentModel>() {
            @Override
            public void onResponse(Call<ContentModel> call, Response<ContentModel> response) {
                // Comparing from the literal side means a null error field takes the failure
                // branch instead of throwing.
                if("ok".equals(response.body().getError())){
                    testView.successCircleList(response.body().getContent());
                }else{
                    testView.failPublishCircle(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<ContentModel> call, Throwable t) {
                testView.failPublishCircle("网络连接不可用，请稍后重试");
            }
        });
    }
}
