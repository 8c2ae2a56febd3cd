/*
 * Fetches a student test list over HTTP and hands the outcome to a StudentTestView. Each instance
 * builds its own Retrofit client when it is created and derives the API proxy from it.
 * getStudentTest enqueues the call asynchronously and reports back only from the callback.
 */
package com.ralrolix.goodboy.common;

import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.init.StudentApi;
import com.ralrolix.goodboy.network.StatusInterceptor;
import com.ralrolix.goodboy.view.StudentTestView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class StudentData {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");
    private Map<String, Object> map = new HashMap<>();
    /**
     * Gson turns JSON bodies into ListEntity objects. The RxJava adapter is registered even though
     * this class only uses plain Call objects.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://www.school-site.example/")
            .client(StatusInterceptor.client())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    /**
     * Field initialisers run in declaration order, so retrofit is already built when this line
     * uses it.
     */
    private StudentApi studentApi = retrofit.create(StudentApi.class);

    public void getStudentTest(final StudentTestView studentTestView){
        Call<ListEntity> call = studentApi.getStudentTest();
        call.enqueue(new Callback<ListEntity>() {
            @Override
            public void onResponse(Call<ListEntity> call, Response<ListEntity> response) {
                // Success only counts when the error field equals ok; any other value produces no
                // callback at all. Putting the literal first keeps a null error from throwing.
                if("ok".equals(response.body().getError())){
                    studentTestView.successTest(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<ListEntity> call, Throwable t) {
                // Every transport failure reports the same fixed network-error text, which asks
                // the user to retry.
                studentTestView.failTest("网络错误，请重试");
            }
        });
    }

}
