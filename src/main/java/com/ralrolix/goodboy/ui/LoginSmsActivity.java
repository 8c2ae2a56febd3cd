/*
 * Runs the SMS-code login screen: the send button checks that the phone field has 11 characters,
 * requests a code through LoginGet and starts a 60-second resend countdown, while the login button
 * also checks for a 6-character code and calls loginUser behind a progress overlay. Results come
 * back through the LoginView callbacks (successLogin, failLogin) and the CodeView callbacks
 * (successCode, failCode). On success the user id and role are written to shared preferences and
 * App, a push alias is set through mHandler, and the user is signed in to JMessageClient before
 * MainActivity is started.
 */
package com.ralrolix.goodboy.ui;

import android.os.CountDownTimer;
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

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.jiguang.chat.database.UserEntry;
import com.ralrolix.goodboy.jiguang.chat.utils.SharePreferenceManager;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SecretUtil;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.CodeView;
import com.ralrolix.goodboy.view.LoginView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_sms)
public class LoginSmsActivity extends BaseActivity implements LoginView,CodeView {
    /**
     * Static, so it is shared by every instance; the first back press sets it and a Timer clears
     * it 2000 ms later.
     */
    private static boolean mBackKeyPressed = false;

    @ViewById(R.id.login_phone_edit)
    EditText phoneEdit;
    @ViewById(R.id.login_sms_edit)
    EditText smsEdit;
    @ViewById(R.id.login_sms_tv)
    TextView smsTv;
    @ViewById(R.id.login_send_tv)
    TextView sendTv;
    @ViewById(R.id.login_back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.login_register_ll)
    LinearLayout registerLl;
    @ViewById(R.id.login_problem_tv)
    TextView problemTv;
    @ViewById(R.id.login_login_btn)
    ImageView loginImage;
    @ViewById(R.id.login_wx_ll)
    LinearLayout wxLl;
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;

    /**
     * 设置推送别名的消息
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Receives the result of JPushInterface.setAliasAndTags: code 0 ends the attempt, code 6002
     * reposts MSG_SET_ALIAS with the same alias after 1000 * 60 = 60,000 ms so the handler tries
     * again, and any other code only builds a log string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    break;
            }
        }
    };
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so alias
     * requests from setAlias and the 60-second retries from mAliasCallback all run there.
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
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(LoginSmsActivity.this,-1320,1);
        // Switches the status bar to dark icons to suit the colour set above.
        StatusBarUtil.setLightMode(LoginSmsActivity.this);
        // Signs out of JMessageClient each time the screen is set up, so successLogin's
        // JMessageClient.login starts from a signed-out state.
        JMessageClient.logout();
    }

    @Override
    public void initListener() {
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 11 characters pass; an empty field fails the
                // isEmpty test first and shows the toast below.
                if(!TextUtils.isEmpty(phoneEdit.getText())&&phoneEdit.getText().length()==11){
                    Handler handler = new Handler();

                    // Posting defers the countdown to a later pass of this thread's message loop,
                    // so getSmsCode below is called before the timer starts.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            // Ticks every 1000 ms for 60000 ms; integer division truncates the
                            // label, so 45,500 ms left shows 45s. Each tick keeps the button
                            // unclickable, and only onFinish makes it clickable again.
                            CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    sendTv.setClickable(false);
                                    sendTv.setBackground(getResources().getDrawable(R.mipmap.nosend_sms_bg));
                                    sendTv.setText("重新发送" + millisUntilFinished / 1000 + "s");
                                }

                                public void onFinish() {
                                    sendTv.setBackground(getResources().getDrawable(R.mipmap.send_sms_bg));
                                    sendTv.setClickable(true);
                                    sendTv.setText("重新发送");
                                }
                            };
                            countDownTimer.start();
                        }
                    });
                    // The secret is derived from the phone number by SecretUtil and the purpose is
                    // "login"; the reply arrives in successCode or failCode as a toast.
                    new LoginGet().getSmsCode(phoneEdit.getText().toString(), SecretUtil.getSecret(phoneEdit.getText().toString()),"login",LoginSmsActivity.this
                    );

                }else{
                    Toast.makeText(LoginSmsActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }

            }
        });

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity_.intent(LoginSmsActivity.this).get());
            }
        });
        // Closes the screen, just as the back area does.
        smsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        problemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginSmsActivity.this,"收不到验证码请检查问题：手机话费不足或其他原因停机；短信收件箱已满；被手机安全软件误判而拦截。",Toast.LENGTH_LONG).show();
            }
        });
        wxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(phoneEdit.getText())&&phoneEdit.getText().length()==11){
                    // The code must be exactly 6 characters; the phone check above runs first, so
                    // a bad phone number is reported even when the code is also wrong.
                    if(!TextUtils.isEmpty(smsEdit.getText())&&smsEdit.getText().length()==6){
                        // The overlay stays visible until failLogin, successLogin or the JMessage
                        // failure branch hides it.
                        progressRl.setVisibility(View.VISIBLE);
                        // The "2" passed here is also the value successLogin stores under
                        // "logintype".
                        new LoginGet().loginUser(phoneEdit.getText().toString(),"",smsEdit.getText().toString(),"2","",LoginSmsActivity.this);
                    }else{
                        Toast.makeText(LoginSmsActivity.this,"请填写正确的验证码",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(LoginSmsActivity.this,"请填写正确的手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A click listener makes the overlay consume taps, so views beneath it cannot be used
        // while a login is in progress.
        progressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Called by LoginGet once loginUser succeeds; it stores the session locally, sets the alias,
     * starts the asynchronous JMessage login and then opens MainActivity.
     */
    @Override
    public void successLogin(final LoginEntity entity) {
        Log.d("123",entity.getUser_id());
        SharedPreferencesUtils.setParam(LoginSmsActivity.this,"logintype","2");
        SharedPreferencesUtils.setParam(LoginSmsActivity.this,"userid",entity.getUser_id());
        SharedPreferencesUtils.setParam(LoginSmsActivity.this,"role",entity.getRole());
        SharedPreferencesUtils.setParam(LoginSmsActivity.this,"username",phoneEdit.getText().toString());
        SharedPreferencesUtils.setParam(LoginSmsActivity.this,"smscode",smsEdit.getText().toString());
        App.setUserid(entity.getUser_id());
        // Concatenation turns the role into a String, whatever type getRole returns.
        App.setRole(entity.getRole()+"");
        setAlias(entity.getUser_id());
        // The result arrives later in gotResult: code 0 caches the password and avatar path and
        // makes sure a local UserEntry exists, while any other code hides the overlay and shows
        // the message.
        JMessageClient.login(entity.getUser_id(), "123456", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {

                if(responseCode == 0) {
                    SharePreferenceManager.setCachedPsw("123456");
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    final File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        // Storing null when there is no avatar file replaces any path cached by an
                        // earlier login.
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String username = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    // The entry is looked up by username and app key, and a new one is saved only
                    // when none exists, so repeated logins do not add duplicates.
                    UserEntry user = UserEntry.getUser(username, appKey);
                    if (null == user) {
                        user = new UserEntry(username, appKey);
                        user.save();
                    }



                }else{
                    progressRl.setVisibility(View.GONE);
                    Toast.makeText(LoginSmsActivity.this,responseMessage,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // MainActivity starts as soon as the JMessage login is issued, not from its callback, so a
        // failure toast from that callback can appear after navigation.
        startActivity(MainActivity_.intent(LoginSmsActivity.this).get());
        progressRl.setVisibility(View.GONE);

    }

    @Override
    public void failLogin(String msg) {
        progressRl.setVisibility(View.GONE);
        Toast.makeText(LoginSmsActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty alias is dropped; otherwise the request goes through mHandler, the same path the
     * 6002 retry uses.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * A second back press within 2000 ms of the first finishes the activity and ends the process
     * with System.exit(0); otherwise it shows a hint and arms the flag.
     */
    @Override
    public void onBackPressed() {
        if (!mBackKeyPressed) {
            Toast.makeText(LoginSmsActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);

        } else {

            finish();
            System.exit(0);
        }
    }


    /**
     * Shows the server's message once a code has been sent.
     */
    @Override
    public void successCode(String msg) {
        Toast.makeText(LoginSmsActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's message when the code request fails; the countdown keeps running
     * regardless.
     */
    @Override
    public void failCode(String msg) {
        Toast.makeText(LoginSmsActivity.this,msg,Toast.LENGTH_SHORT).show();
    }
}
