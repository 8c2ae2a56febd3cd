/*
 * Retrofit declarations for account calls: signing up, signing in, SMS codes, changing the
 * password, binding a mobile, third-party login and login logging. Calls that create or sign in a
 * user return a MapEntity record, and plain actions return a StringEntity. All parameters are sent
 * as query strings on POST requests.
 */
package com.ralrolix.goodboy.init;

import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginApi {
    /**
     * This goes to Users/signup, while testLogin below goes to Users/register with an int role and
     * character_level instead of a password.
     */
    @POST("index.php?s=/service/Users/signup")
    Call<MapEntity> registerUser(@Query("role") String role, @Query("mobile") String mobile, @Query("password") String password, @Query("yzm") String code);

    @POST("index.php?s=/service/Users/modify_password")
    Call<StringEntity> changePassword(@Query("uid") String uid, @Query("old_password") String old, @Query("new_password") String new_p);

    /**
     * Sign-in sends the mobile with either a password or a code (yzm), plus type and openid, in a
     * single request.
     */
    @POST("index.php?s=/service/Users/signin")
    Call<MapEntity> loginUser(@Query("mobile") String mobile, @Query("password") String password, @Query("yzm") String code, @Query("type") String type, @Query("openid") String openid);

    @POST("index.php?s=/service/Users/send_sms_code")
    Call<StringEntity> getSmsCode(@Query("mobile") String mobile, @Query("key") String key, @Query("type") String type);

    @POST("index.php?s=/service/Users/bing_mobile")
    Call<StringEntity> bindMobile(@Query("uid") String uid, @Query("mobile") String mobile, @Query("yzm") String code);

    @POST("index.php?s=/service/Users/register")
    Call<MapEntity> testLogin(@Query("role") int role, @Query("mobile") String mobile, @Query("yzm") String code, @Query("character_level") String character_level);

    /**
     * This goes to Users/thirdLogin with a profile name, head_pic, oauth, openid and an int sex.
     */
    @POST("index.php?s=/service/Users/thirdLogin")
    Call<MapEntity> wxLogin(@Query("name") String name, @Query("head_pic") String head_pic, @Query("oauth") String oauth, @Query("openid") String openid, @Query("sex") int sex);

    /**
     * Coordinates and address parts are all sent as strings, so the caller formats lat and lng.
     */
    @POST("index.php?s=/service/Users/login_log")
    Call<StringEntity> loginLog(@Query("id") String id, @Query("province") String province, @Query("city") String city, @Query("state") String state, @Query("address") String address, @Query("lat") String lat, @Query("lng") String lng);
}
