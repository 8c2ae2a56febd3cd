/*
 * Declares the token fetch used by TokenGet and a multipart image upload.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.ContentEntity;
import com.ralrolix.goodboy.entities.UploadEntity;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadApi {
    @POST("index.php?s=/service/Common/getQiniuToken")
    Call<ContentEntity> getToken();
    /**
     * The upload token and file name travel as query parameters; only the file part goes in the
     * multipart body.
     */
    @Multipart
    @POST("index.php?s=/Service/Public/uploadImg")
    Call<UploadEntity>uploadImage1(@Query("upload_token")String token,@Query("fileName")String name,@Part MultipartBody.Part file);
}
