/*
 * Lets the logged-in user change their password. Two eye icons switch the old and new fields
 * between masked and plain text, each tracked by its own flag. The confirm button checks the
 * fields in order and only then calls LoginGet.changePassword with App's user id. On success the
 * new password is saved to shared preferences and the screen closes; on failure the server message
 * is shown.
 */
package com.ralrolix.goodboy.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.ChangePwdView;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseActivity implements ChangePwdView{
    /**
     * Each flag holds 1 after switching to plain text and 2 after masking. oldFlag starts at 1, so
     * the first tap on its icon masks the old field; newFlag starts at 2, so the first tap shows
     * the new field in plain text.
     */
    private int oldFlag=1;
    private int newFlag=2;
    @ViewById(R.id.old_look_image)
    ImageView oldImage;
    @ViewById(R.id.new_look_image)
    ImageView newImage;
    @ViewById(R.id.old_edit)
    EditText oldEdit;
    @ViewById(R.id.new_edit)
    EditText newEdit;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.change_pwd_tv)
    TextView changeTv;
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("修改密码");
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        oldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(oldFlag==1){
                    oldImage.setImageResource(R.mipmap.hide_pwd_image);
                    // PasswordTransformationMethod masks the characters;
                    // HideReturnsTransformationMethod in the other branch shows them as typed.
                    oldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldFlag=2;
                }else{
                    oldImage.setImageResource(R.mipmap.look_pwd_image);
                    oldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldFlag=1;
                }
            }
        });
        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(newFlag==1){
                    newImage.setImageResource(R.mipmap.hide_pwd_image);
                    newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newFlag=2;
                }else{
                    newImage.setImageResource(R.mipmap.look_pwd_image);
                    newEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newFlag=1;
                }
            }
        });
        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure: old password present, new password present,
                // then new length 6 to 18 inclusive. So a new password of 5 or 19 characters is
                // refused, while the old password's length is not checked.
                if(TextUtils.isEmpty(oldEdit.getText())){
                    Toast.makeText(ChangePwdActivity.this,"请输入原密码",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(newEdit.getText())){
                    Toast.makeText(ChangePwdActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                }else if(newEdit.getText().length()<6||newEdit.getText().length()>18){
                    Toast.makeText(ChangePwdActivity.this,"密码长度为6-18位",Toast.LENGTH_SHORT).show();
                }else{
                    new LoginGet().changePassword(App.getUserid(),oldEdit.getText().toString(),newEdit.getText().toString(),ChangePwdActivity.this);
                }

            }
        });
    }

    @Override
    public void successChange(String msg) {
        // The stored value is read from the field when this callback runs, not when the request
        // was sent.
        SharedPreferencesUtils.setParam(ChangePwdActivity.this, "password", newEdit.getText().toString());
        Toast.makeText(ChangePwdActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failChange(String msg) {
        Toast.makeText(ChangePwdActivity.this,msg,Toast.LENGTH_SHORT).show();
    }
}
