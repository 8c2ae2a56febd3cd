/*
 * Offers phone-and-password login and WeChat login. After either succeeds it stores the login
 * details, sets the app-wide user id and role, sets a push alias, logs in to JMessage and opens
 * the main screen. Phone login goes through LoginGet.loginUser to successLogin or failLogin.
 * WeChat login authorizes through ShareSDK, whose onComplete passes the profile to
 * LoginGet.wxLogin, which ends in successWxLogin or failWxLogin. progressRl is shown while a
 * request runs and hidden when it ends. The alias is set through mHandler, which posts it again
 * after a delay when the push callback reports code 6002.
 */
package com.ralrolix.goodboy.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.jiguang.chat.database.UserEntry;
import com.ralrolix.goodboy.jiguang.chat.utils.SharePreferenceManager;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.LoginView;
import com.ralrolix.goodboy.view.WxLoginView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_main)
public class LoginMainActivity extends BaseActivity implements LoginView,PlatformActionListener,WxLoginView {

    @ViewById(R.id.login_back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.login_sms_tv)
    TextView smsTv;
    @ViewById(R.id.login_wx_ll)
    LinearLayout wxLl;
    @ViewById(R.id.login_forget_tv)
    TextView forgetTv;
    @ViewById(R.id.login_login_btn)
    ImageView loginImage;
    @ViewById(R.id.login_phone_edit)
    EditText phoneEdit;
    @ViewById(R.id.login_pwd_edit)
    EditText pwdEdit;
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;
    @ViewById(R.id.login_register_ll)
    LinearLayout registerLl;
    /**
     * userIcon and userName are filled from the WeChat profile in onComplete and passed on to
     * wxLogin.
     */
    private  String userIcon,userId,userName;
    /**
     * Message what-value for the handler message that sets the push alias.
     */
    private static final int MSG_SET_ALIAS = 1001;
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        // Logs out of JMessage whenever this screen is built, so a later login here opens a fresh
        // JMessage session.
        JMessageClient.logout();
    }
    @Override
    public void initListener() {
        StatusBarUtil.setColor(this, 0xfffffad8,1);
        //状态栏使用深色字体
        StatusBarUtil.setLightMode(this);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens the main screen before finishing, rather than only closing this one.
                startActivity(MainActivity_.intent(LoginMainActivity.this).get());
                finish();
            }
        });
        registerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RegisterActivity_.intent(LoginMainActivity.this).get());
            }
        });
        smsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LoginSmsActivity_.intent(LoginMainActivity.this).get());
            }
        });

        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        wxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled while authorization is pending so repeated taps cannot
                // start several logins; onError enables it again.
                wxLl.setClickable(false);
                wxLl.setEnabled(false);
                progressRl.setVisibility(View.VISIBLE);
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                // Drops any stored authorization so the user has to authorize again instead of
                // reusing a saved account.
                if (wx.isAuthValid()) {
                    wx.removeAccount(true);
                }
                wx.SSOSetting(false);
                wx.setPlatformActionListener(LoginMainActivity.this);
                // authorize starts the authorization and showUser asks for the profile; onComplete
                // acts only on the user-info result.
                wx.authorize();wx.showUser(null);
            }
        });
        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone field must hold exactly 11 characters and the password must be
                // non-empty before a request is sent; each failed check shows its own toast.
                // Example: a 10-digit number fails the first check.
                if(!TextUtils.isEmpty(phoneEdit.getText())&&phoneEdit.getText().length()==11){
                    if(!TextUtils.isEmpty(pwdEdit.getText())){
                        progressRl.setVisibility(View.VISIBLE);
                        new LoginGet().loginUser(phoneEdit.getText().toString(),pwdEdit.getText().toString(),"","1","",LoginMainActivity.this);
                    }else {
                        Toast.makeText(LoginMainActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(LoginMainActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();

                }

            }
        });
        // Setting a click listener makes the overlay clickable, so it takes taps meant for the
        // views beneath it while it is shown.
        progressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void successLogin(LoginEntity entity) {
        Log.d("123",entity.getUser_id());
        // Stores login type 1 together with the phone and password, read from the edit fields at
        // this moment.
        SharedPreferencesUtils.setParam(this,"logintype","1");
        SharedPreferencesUtils.setParam(this,"username",phoneEdit.getText().toString());
        SharedPreferencesUtils.setParam(this,"password",pwdEdit.getText().toString());
        App.setUserid(entity.getUser_id());
        App.setRole(entity.getRole()+"");
        setAlias(entity.getUser_id());
        // The JMessage login runs asynchronously with a fixed password; the lines after it start
        // MainActivity and finish without waiting for its result.
        JMessageClient.login(entity.getUser_id(), "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // On success it caches the password and avatar path, and saves a local UserEntry
                // for this user name and app key if none exists yet.
                if (responseCode == 0) {
                    SharePreferenceManager.setCachedPsw("123456");
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String username = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    UserEntry user = UserEntry.getUser(username, appKey);
                    if (null == user) {
                        UserEntry userEntry = new UserEntry(username, appKey);
                        userEntry.save();
                    }
                } else {
                    progressRl.setVisibility(View.GONE);
                }
            }
        });
        startActivity(MainActivity_.intent(this).get());
        finish();
        progressRl.setVisibility(View.GONE);
    }

    @Override
    public void failLogin(String msg) {
        progressRl.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Empty ids are skipped; otherwise MSG_SET_ALIAS is posted so mHandler makes the push alias
     * call.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    /**
     * The flag is static, so every instance of this activity shares it; a Timer clears it 2000 ms
     * after the first press.
     */
    private static boolean mBackKeyPressed = false;//记录是否有首次按键
    @Override
    public void onBackPressed() {
        // The first back press only shows a warning; a second press within 2000 ms finishes this
        // activity and asks App to remove all activities.
        if(!mBackKeyPressed){
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);
        }else{
            finish();
            App.getInstance().removeALLActivity_();
        }
    }
    /**
     * Result of the alias call: code 0 ends the process, 6002 posts the same alias again after 60
     * seconds, and any other code only builds a log string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    /**
     * Created as a field with the no-argument constructor, so it runs on the looper of the thread
     * that builds the activity; both setAlias and the 6002 retry post to it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action is handled; results for any other action are ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();//获取数据库相关信息
            platDB.getToken(); //获取授权token
            int gender;
            // A gender of m maps to 1, and any other value maps to 2.
            if (platDB.getUserGender().equals("m")) {
                gender = 1;
            } else {
                gender = 2;
            }
            //获取用户头像
            userIcon = platDB.getUserIcon();
            //用户在微信应用的标识符
            openid = platDB.getUserId();
            // A user name of no is sent as an empty name.
            if (platDB.getUserName().equals("no")) {
                userName = "";
            } else {
                userName = platDB.getUserName();
            }
            // openid stays in the field so that successWxLogin can store it after the server
            // replies.
            new LoginGet().wxLogin(userName, userIcon, "wx", openid, gender, this);
            progressRl.setGravity(0);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Toast.makeText(this, "网络问题请稍后重试", Toast.LENGTH_SHORT).show();
        progressRl.setVisibility(View.GONE);
        wxLl.setClickable(true);
        wxLl.setEnabled(true);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Shows the same toast and hides the overlay.
        Toast.makeText(this, "网络问题请稍后重试", Toast.LENGTH_SHORT).show();
        progressRl.setVisibility(View.GONE);
    }
    /**
     * WeChat user id taken from onComplete and saved as the openid preference in successWxLogin.
     */
    private String openid="";
    @Override
    public void successWxLogin(LoginEntity entity) {
        Log.d("123", entity.getUser_id());
        // Login type 3 marks a WeChat login; only the openid is stored, not a phone number or
        // password.
        SharedPreferencesUtils.setParam(this, "logintype", "3");
        SharedPreferencesUtils.setParam(this, "openid", openid);
        App.setUserid(entity.getUser_id());
        App.setRole(entity.getRole()+ "");
        setAlias(entity.getUser_id());
        JMessageClient.login(entity.getUser_id(), "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0) {
                    SharePreferenceManager.setCachedPsw("123456");
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String username = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    UserEntry user = UserEntry.getUser(username, appKey);
                    if (null == user) {
                        UserEntry userEntry = new UserEntry(username, appKey);
                        userEntry.save();
                    }
                } else {
                    progressRl.setVisibility(View.GONE);
                }
            }
        });
        // As in successLogin, navigation does not wait for the JMessage callback.
        startActivity(MainActivity_.intent(this).get());
        finish();
        progressRl.setVisibility(View.GONE);
    }

    @Override
    public void failWxLogin(String msg) {
        // Hides the overlay and shows the server message.
        progressRl.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
