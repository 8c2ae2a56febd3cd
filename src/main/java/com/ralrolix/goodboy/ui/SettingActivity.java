/*
 * Drives the settings screen: it shows the cache folder's size with a dialog to clear it, asks the
 * server for the user's profile, and routes the password and phone rows by that reply.
 * successProfile sets hasPwd and hasPhone, which the click handlers read. Until the profile
 * arrives both flags are 0, so taps go to the set-password and bind-phone screens. Logging out,
 * after confirmation, resets the stored login type, clears the app's user id and opens the login
 * screen.
 */
package com.ralrolix.goodboy.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.MyUrl;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.AlertDialogUtil;
import com.ralrolix.goodboy.utils.DeviceUtil;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements StudentProfileView{
    @ViewById(R.id.change_pwd_ll)
    LinearLayout changeLl;
    @ViewById(R.id.cache_ll)
    LinearLayout cacheLl;
    @ViewById(R.id.cache_tv)
    TextView cacheTv;
    @ViewById(R.id.about_ll)
    LinearLayout aboutLl;
    @ViewById(R.id.set_login_back_tv)
    TextView backTv;
    @ViewById(R.id.setting_back)
    RelativeLayout backRl;
    @ViewById(R.id.setting_phone_ll)
    LinearLayout phoneLl;
    @ViewById(R.id.set_phone_tv)
    TextView phoneTv;
    @ViewById(R.id.test_live_ll)
    LinearLayout liveLl;
    /**
     * Set to 1 when the profile says a password exists, which picks the change screen over the set
     * screen; it stays 0 until successProfile runs.
     */
    private int hasPwd = 0;
    /**
     * Keeps the int default of 0, read as no bound phone, until successProfile sets it.
     */
    private int hasPhone;
    /**
     * Built once in initView and reused for each tap on the cache row; it is given cacheTv.
     */
    private AlertDialog clearDialog;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(SettingActivity.this, -2, 1);
        StatusBarUtil.setLightMode(SettingActivity.this);
        // The cache folder's size is measured and formatted, then prefixed with a label for
        // display.
        String cacheSize = "当前缓存" + DeviceUtil.getFormatSize(DeviceUtil.getFolderSize(MyUrl.getCacheFile()));
        cacheTv.setText(cacheSize);
        clearDialog = AlertDialogUtil.setClearDialog(SettingActivity.this, cacheTv);
        cacheLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.show();
            }
        });
        // The profile reply arrives through successProfile or failProfile; on failure the flags
        // keep their defaults.
        new StudentGet().getUserProfile(App.getUserid(),SettingActivity.this);

    }

    @Override
    public void initListener() {
        changeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPwd==1){
                    startActivity(ChangePwdActivity_.intent(SettingActivity.this).get());
                }else {
                    startActivity(SetPwdActivity_.intent(SettingActivity.this).get());
                }

            }
        });
        aboutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutUsActivity_.intent(SettingActivity.this).get());
            }
        });
        phoneLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a phone is bound, tapping this row does nothing.
                if (hasPhone==0){
                    startActivity(BindPhoneActivity_.intent(SettingActivity.this).get());
                }
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingActivity.this).setTitle("宝贝道提示!")
                        .setMessage("是否确定退出登录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login type is stored as the string 0 and the user id is set
                                // to empty before the login screen opens and this screen finishes.
                                SharedPreferencesUtils.setParam(SettingActivity.this, "logintype", "0");
                                App.setUserid("");
                                startActivity(LoginMainActivity_.intent(SettingActivity.this).get());
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        liveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, demo.MainActivity.class));
            }
        });

    }

    @Override
    public void successProfile(Map<String, Object> datas) {
        // A missing or empty mobile counts as not bound.
        if (datas.get("mobile") != null && !TextUtils.isEmpty(""+datas.get("mobile"))){
            phoneTv.setText("已绑定");
            hasPhone = 1;
        }else {
            hasPhone = 0;
            phoneTv.setText("未绑定");
        }
        // Prefixing with an empty string and parsing as a double accepts numbers and numeric
        // strings alike, so 1, 1.0 and "1" all give hasPwd 1. Any value other than zero counts as
        // having a password.
        if (Double.parseDouble(""+datas.get("has_password"))==0){
            hasPwd = 0;
        }else {
            hasPwd = 1;
        }
    }

    @Override
    public void failProfile(String result) {
        // The failure message is shown as given, and the row flags stay as they were.
        Toast.makeText(SettingActivity.this, result, Toast.LENGTH_SHORT).show();
    }
}
