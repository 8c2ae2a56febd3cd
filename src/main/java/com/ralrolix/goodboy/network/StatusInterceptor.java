package com.ralrolix.goodboy.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Ends a call that the server answers with an HTTP error status as a failure, so that Retrofit
 * reports it through onFailure, as it does a network error, instead of handing onResponse a
 * null body.
 */
public class StatusInterceptor implements Interceptor {
    /** A client for one Retrofit instance, as Retrofit would make it, ending error statuses as failures. */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(new StatusInterceptor()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response;
    }
}
