/*
 * Retrofit declarations for help-related calls: the customer-service list, feedback with one image
 * slot, the good-work article list, and withdrawal. Arguments go as query parameters on POST, and
 * each method returns an unexecuted Call.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.ListEntity;
import com.ralrolix.goodboy.entities.StringEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HelpApi {
    @POST("index.php?s=/Service/Users/customservice")
    Call<ListEntity> getServiceList();

    @POST("index.php?s=/service/Common/feedback")
    Call<StringEntity> commendFankui(@Query("uid") String uid, @Query("object") String object, @Query("content") String content, @Query("type") int type, @Query("i1") String i1);

    @POST("index.php?s=/service/Article/get_goodwork_list")
    Call<ListEntity> getGoodProduct();

    /**
     * This has the same endpoint and parameters as OrderApi.withDraw, so either interface can
     * start a withdrawal.
     */
    @POST("index.php?s=/service/Users/withdraw")
    Call<ContentEntity> withDraw(@Query("uid") String uid, @Query("bank_card") String bank_card, @Query("bank_name") String bank_name, @Query("realname") String realname, @Query("fee") String fee);
}
