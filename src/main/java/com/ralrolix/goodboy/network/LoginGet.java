/*
 * Sends account requests to the fixed server and reports each outcome to a caller-supplied view:
 * SMS codes, registration, three login variants, a login record, password change and mobile
 * binding. Each method enqueues a Call from the LoginApi proxy and branches on whether the body's
 * error field equals "ok". The loginUser, wxLogin and testLogin handlers rebuild a LoginEntity
 * from the content map before calling the view. setLogLogin is the only method without a view and
 * ignores its outcome.
 */
package com.ralrolix.goodboy.network;

import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.entities.MapEntity;
import com.ralrolix.goodboy.entities.StringEntity;
import com.ralrolix.goodboy.init.LoginApi;
import com.ralrolix.goodboy.view.BindView;
import com.ralrolix.goodboy.view.ChangePwdView;
import com.ralrolix.goodboy.view.CodeView;
import com.ralrolix.goodboy.view.LoginView;
import com.ralrolix.goodboy.view.RegisterView;
import com.ralrolix.goodboy.view.WxLoginView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginGet {

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpg");

    private Map<String, Object> map = new HashMap<>();

    /**
     * Each instance builds its own Retrofit with the fixed base URL, the StatusInterceptor client
     * and the Gson converter that maps bodies into the entity classes.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl("http://www.kidsapp.example/")
            .client(StatusInterceptor.client())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Field initializers run in textual order, so this line must stay below retrofit or the proxy
     * would be built from null.
     */
    private LoginApi loginApi = retrofit.create(LoginApi.class);

    //获取短信验证码
    public void getSmsCode(String mobile, String key, String type, final CodeView codeView) {

        // mobile, key and type are passed through unchanged; nothing is checked or formatted here.
        Call<StringEntity> call = loginApi.getSmsCode(mobile, key, type);
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                // A null codeView still lets the request go out, and the reply is simply dropped.
                if (codeView != null) {
                    if ("ok".equals(response.body().getError())) {
                        codeView.successCode("获取短信验证码成功");
                    } else {
                        codeView.successCode(response.body().getErrmsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                // The same null guard on failure, so a null view never receives a callback.
                if (codeView != null) {
                    codeView.failCode("网络问题请稍后重试");
                }
            }
        });
    }

    //用户注册
    public void registerUser(String role, String mobile, String password, String yzm, final RegisterView registerView) {

        // role and yzm travel with the credentials in the same request; registration is a single
        // round trip.
        Call<MapEntity> call = loginApi.registerUser(role, mobile, password, yzm);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // The raw content map is handed over, so the view must know its keys.
                    registerView.successRegister(response.body().getContent());
                } else {
                    registerView.failRegister(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                registerView.failRegister("网络问题请稍后重试");
            }
        });
    }

    //用户登录
    public void loginUser(String mobile, String password, String yzm, String type
            , String openid, final LoginView loginView) {

        // type and openid are forwarded alongside mobile, password and yzm, and which combination
        // the server accepts is not checked here.
        Call<MapEntity> call = loginApi.loginUser(mobile, password, yzm, type, openid);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // Reads the content map of the reply, not the body's own fields.
                    Map<String, Object> datas = response.body().getContent();
                    // Each value is concatenated with "", so any value becomes its string form and
                    // a missing key becomes the text "null". For example, content {"user_id":"15"}
                    // yields user_id "15" and nickname "null". error and errmsg here come from
                    // inside content, not from the body's top-level fields checked above.
                    loginView.successLogin(new LoginEntity("" + datas.get("error"), "" + datas.get("nickname"),
                            "" + datas.get("user_id"), "" + datas.get("role"), "" + datas.get("has_paypwd"),
                            "" + datas.get("has_login"), "" + datas.get("errmsg")));
                } else {
                    loginView.failLogin(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                loginView.failLogin("网络问题请稍后重试");
            }
        });
    }

    //登录记录
    public void setLogLogin(String id, String province, String city, String state, String address, String lat,
                            String lng) {

        // Nothing is returned and no view is told anything, so callers cannot learn whether the
        // record was stored.
        Call<StringEntity> call = loginApi.loginLog(id, province, city, state, address, lat, lng);
        call.enqueue(new Callback<StringEntity>() {
            // Both callbacks are empty, so a reply of any kind and a transport failure are
            // discarded alike, with no retry.
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {

            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {

            }
        });
    }

    //微信登录
    public void wxLogin(String name, String headUrl, String oauth, String openid, int gender, final WxLoginView loginView) {

        // gender is sent as an int, and the remaining arguments are forwarded unchanged.
        Call<MapEntity> call = loginApi.wxLogin(name, headUrl, oauth, openid, gender);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    Map<String, Object> datas = response.body().getContent();
                    // Builds the LoginEntity the same way as loginUser, including the "null" text
                    // for missing keys, but reports through WxLoginView.
                    loginView.successWxLogin(new LoginEntity("" + datas.get("error"), "" + datas.get("nickname"),
                            "" + datas.get("user_id"), "" + datas.get("role"), "" + datas.get("has_paypwd"),
                            "" + datas.get("has_login"), "" + datas.get("errmsg")));
                } else {
                    loginView.failWxLogin(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                loginView.failWxLogin("网络问题请稍后重试");
            }
        });
    }

    //测试登录
    public void testLogin(String mobile, String yzm, String character_level, final LoginView loginView) {

        // The constant 1 always goes first, so callers can vary only mobile, yzm and
        // character_level.
        Call<MapEntity> call = loginApi.testLogin(1, mobile, yzm, character_level);
        call.enqueue(new Callback<MapEntity>() {
            @Override
            public void onResponse(Call<MapEntity> call, Response<MapEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    Map<String, Object> datas = response.body().getContent();
                    // The same LoginEntity mapping and the same LoginView methods as loginUser, so
                    // to the view a test login looks like a regular one.
                    loginView.successLogin(new LoginEntity("" + datas.get("error"), "" + datas.get("nickname"),
                            "" + datas.get("user_id"), "" + datas.get("role"), "" + datas.get("has_paypwd"),
                            "" + datas.get("has_login"), "" + datas.get("errmsg")));
                } else {
                    loginView.failLogin(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MapEntity> call, Throwable t) {
                loginView.failLogin("网络问题请稍后重试");
            }
        });
    }

    //修改密码
    public void changePassword(String uid, String old_password, String new_password, final ChangePwdView pwdView) {

        // Both passwords are sent together, and any check of the old one is left to the server.
        Call<StringEntity> call = loginApi.changePassword(uid, old_password, new_password);
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    // On success the view receives the server's content text rather than a fixed
                    // message.
                    pwdView.successChange(response.body().getContent());
                } else {
                    pwdView.failChange(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                pwdView.failChange("网络问题请稍后重试");
            }
        });
    }

    //绑定手机
    public void bindMobile(String uid, String mobile, String yzm, final BindView bindView) {

        // uid, mobile and yzm are forwarded unchanged in a single request.
        Call<StringEntity> call = loginApi.bindMobile(uid, mobile, yzm);
        call.enqueue(new Callback<StringEntity>() {
            @Override
            public void onResponse(Call<StringEntity> call, Response<StringEntity> response) {
                if ("ok".equals(response.body().getError())) {
                    bindView.successBind(response.body().getContent());
                } else {
                    bindView.failBind(response.body().getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<StringEntity> call, Throwable t) {
                bindView.failBind("网络问题请稍后重试");
            }
        });
    }

}
