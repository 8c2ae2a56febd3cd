/*
 * Fetches an upload token from the server through UploadApi and stores it in App for later use.
 * The constructor builds the Retrofit client; getToken then fires one asynchronous request and
 * returns before the token is stored.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.network.StatusInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenGet {
    public UploadApi service;

    /**
     * Same client setup as TestGet, but against the API host and UploadApi.
     */
    public TokenGet(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api-host.example/")
                .client(StatusInterceptor.client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service =retrofit.create(UploadApi.class);
    }
    /**
     * Callers reading App's token right after this returns still see the previous value; it only
     * changes once onResponse runs.
     */
    public void getToken(){
        Call<ContentEntity>call=service.getToken();
        call.enqueue(new Callback<ContentEntity>() {
            @Override
            public void onResponse(Call<ContentEntity> call, Response<ContentEntity> response) {
                // A non-"ok" response, an HTTP error status or a network failure skips setToken,
                // leaving any earlier token in App as it was.
                if("ok".equals(response.body().getError())){
                    // The token is the content field of the envelope, stored as it arrives.
                    App.setToken(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<ContentEntity> call, Throwable t) {

            }
        });
    }
}
