/*
 * Runs sign-up: it checks the phone, SMS code and password fields, asks the server for an SMS
 * code, and locks the send button for a 60-second countdown. It then registers through LoginGet
 * and logs in straight away with the same credentials. Server results return through the CodeView,
 * RegisterView and LoginView callbacks, which this activity itself implements. A successful login
 * stores the user id and role in App and queues a push alias through mHandler. It then signs in to
 * JMessageClient and opens RegisterMsgActivity. progressRl is the shared busy indicator: it is
 * shown when registration starts and hidden on any failure or once login succeeds.
 */
package com.ralrolix.goodboy.ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.ralrolix.goodboy.view.RegisterView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements CodeView, RegisterView, LoginView {
    @ViewById(R.id.register_phone_edit)
    EditText phoneEdit;
    @ViewById(R.id.register_sms_edit)
    EditText smsEdit;
    @ViewById(R.id.register_pwd_edit)
    EditText pwdEdit;
    @ViewById(R.id.register_send_tv)
    TextView sendTv;
    @ViewById(R.id.register_register_btn)
    TextView registerBtn;
    @ViewById(R.id.register_login_ll)
    LinearLayout loginLl;
    @ViewById(R.id.register_back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.register_problem_tv)
    TextView problemTv;
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;


    /**
     * Sent as the first argument of registerUser. The initial 2 is always replaced in before(),
     * which reads the "role" intent extra and uses 1 when the extra is absent.
     */
    private int role = 2;

    @Override
    public void before() {
        super.before();
        // Runs before the click listeners exist, so every registration sends the role taken from
        // the launching intent.
        role = getIntent().getIntExtra("role", 1);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -1320, 1);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: exactly 11 characters passes. Ten digits shows the
                // toast and sends nothing, while 11 non-digit characters would still pass.
                if (TextUtils.isEmpty(phoneEdit.getText())
                        || phoneEdit.getText().length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // onClick runs on the main thread, so this Handler posts to the main looper.
                    // The countdown therefore starts on the next pass of the UI loop, before the
                    // server has answered.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Counts down 60000 ms in 1000 ms ticks. Each tick keeps the button
                            // unclickable, and integer division turns 59400 ms left into "59s".
                            // onFinish re-enables the button whether or not the code was
                            // delivered.
                            new CountDownTimer(60000, 1000) { // 60s
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    sendTv.setClickable(false);
                                    sendTv.setBackground(getResources().getDrawable(R.mipmap.nosend_sms_bg));
                                    sendTv.setText("重新发送" + millisUntilFinished / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    sendTv.setBackground(getResources().getDrawable(R.mipmap.send_sms_bg));
                                    sendTv.setClickable(true);
                                    sendTv.setText("重新发送");
                                }
                            }.start();
                        }
                    });
                    // The purpose string "signup" goes with the phone and a secret derived from
                    // it. The reply arrives in successCode or failCode.
                    new LoginGet().getSmsCode(phoneEdit.getText().toString(), SecretUtil.getSecret(phoneEdit.getText().toString()),
                            "signup", RegisterActivity.this);
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rules are checked in order and only the first failure is reported: an
                // 11-character phone, a 6-character code, a non-empty password, then a password
                // length of 6 to 18 inclusive. A 5-character password gets the length toast; an
                // empty one gets the fill-in toast.
                if (TextUtils.isEmpty(phoneEdit.getText())
                        || phoneEdit.getText().length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsEdit.getText())
                        || smsEdit.getText().length() != 6) {
                    Toast.makeText(RegisterActivity.this, "请填写正确的验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwdEdit.getText())) {
                    Toast.makeText(RegisterActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                } else if (pwdEdit.getText().length() < 6 || pwdEdit.getText().length() > 18) {
                    Toast.makeText(RegisterActivity.this, "密码长度为6-18位", Toast.LENGTH_SHORT).show();
                } else {
                    // Stays visible until failRegister, failLogin or successLogin hides it.
                    progressRl.setVisibility(View.VISIBLE);
                    new LoginGet().registerUser("" + role, phoneEdit.getText().toString(), pwdEdit.getText().toString(),
                            smsEdit.getText().toString(), RegisterActivity.this);
                }
            }
        });

        loginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without finishing this one, so back returns here.
                startActivity(LoginMainActivity_.intent(RegisterActivity.this).get());
            }
        });

        problemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RegisterActivity.this, "收不到验证码请检查问题：手机话费不足或其他原因停机；短信收件箱已满；被手机安全软件误判而拦截。", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void successCode(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failCode(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successRegister(Map<String, Object> map) {
        // The register response map is not read. The phone and password are re-read from the edit
        // fields, saved to preferences, and then used for an immediate login whose outcome reaches
        // successLogin or failLogin.
        SharedPreferencesUtils.setParam(this, "logintype", "1");
        SharedPreferencesUtils.setParam(this, "username", phoneEdit.getText().toString());
        SharedPreferencesUtils.setParam(this, "password", pwdEdit.getText().toString());
        new LoginGet().loginUser(phoneEdit.getText().toString(), pwdEdit.getText().toString(), "",
                "1", "", this);
    }

    @Override
    public void failRegister(String msg) {
        progressRl.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successLogin(LoginEntity result) {
        // The user id is stored before setAlias, which reads it from the parameter. Later screens
        // such as RegisterMsgActivity read it through App.getUserid().
        App.setUserid(result.getUser_id());
        setAlias(result.getUser_id());
        App.setRole(result.getRole());

        //jiguang
        JMessageClient.login(result.getUser_id(), "IM_PASSWORD_PLACEHOLDER", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // Only responseCode 0 is treated as success. It caches the password and avatar
                // path, and saves a UserEntry for this userName and appKey only when none exists,
                // so repeated logins add no duplicates.
                if (responseCode == 0) {
                    SharePreferenceManager.setCachedPsw("IM_PASSWORD_PLACEHOLDER");
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    File avatarFile = myInfo.getAvatarFile();
                    if (avatarFile != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
                    } else {
                        // A user with no avatar file gets a null cached path rather than keeping a
                        // stale one.
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String userName = myInfo.getUserName();
                    String appKey = myInfo.getAppKey();
                    UserEntry user = UserEntry.getUser(userName, appKey);
                    if (null == user) {
                        UserEntry userEntry = new UserEntry(userName, appKey);
                        userEntry.save();
                    }
                } else {
                    progressRl.setVisibility(View.GONE);
                }
            }
        });
        // JMessageClient.login is asynchronous, so this runs without waiting for its result. The
        // next screen opens and the progress view is hidden even if the IM login later fails.
        startActivity(RegisterMsgActivity_.intent(this).get());
        progressRl.setVisibility(View.GONE);
    }

    @Override
    public void failLogin(String msg) {
        progressRl.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The what code that mHandler handles by calling JPushInterface.setAliasAndTags.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Result handler for the alias request. Code 0 ends the attempt, and 6002 re-posts the same
     * alias to mHandler, so timeouts retry every minute without limit. Every other code only
     * builds a string, so no retry happens.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // timed out, retry after 60s
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. This is
     * the main thread, so both the alias call and its delayed retries run there. mAliasCallback
     * refers to this field only inside gotResult, which runs after both fields are set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // The alias comes from msg.obj, which setAlias and the 6002 retry both fill
                    // with a String, so the cast holds for both senders. The tags argument is
                    // null.
                    JPushInterface.setAliasAndTags(
                            getApplicationContext(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
            }
        }
    };

    private void setAlias(String alias) {
        // Null or empty user ids are dropped, so no alias request is queued for them.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

}
