/*
 * Lets a user set a password by typing it twice, with an eye icon beside each field that toggles
 * masking. The submit tap checks the pair in a fixed order. Only if every check passes does it
 * send the change through LoginGet, with this activity as the ChangePwdView callback. The reply
 * lands in successChange, which stores the password in shared preferences and closes the screen,
 * or in failChange, which shows the server's message.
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

@EActivity(R.layout.activity_set_pwd)
public class SetPwdActivity extends BaseActivity implements ChangePwdView{
    @ViewById(R.id.old_edit)
    EditText oldEdit;
    @ViewById(R.id.old_look_image)
    ImageView oldImage;
    @ViewById(R.id.new_edit)
    EditText newEdit;
    @ViewById(R.id.new_look_image)
    ImageView newImage;
    @ViewById(R.id.change_pwd_tv)
    TextView changeTv;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    /**
     * Value 1 means the next tap on the eye icon masks the first field; each tap flips the value
     * between 1 and 2 and swaps the icon to match.
     */
    private int oldFlag = 1;
    /**
     * The two flags start differently, so the first tap masks the password field but reveals the
     * confirmation field.
     */
    private int newFlag = 2;
    @Override
    public void before() {
        super.before();

    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("设置密码");
    }
    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masking uses PasswordTransformationMethod, while unmasking uses
                // HideReturnsTransformationMethod, which shows the text as typed.
                if (oldFlag==1){
                    oldImage.setImageResource(R.mipmap.hide_pwd_image);
                    oldEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldFlag = 2;
                }else {
                    oldImage.setImageResource(R.mipmap.look_pwd_image);
                    oldEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldFlag = 1;
                }

            }
        });
        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newFlag==1){
                    newImage.setImageResource(R.mipmap.hide_pwd_image);
                    newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newFlag = 2;
                }else {
                    newImage.setImageResource(R.mipmap.look_pwd_image);
                    newEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newFlag = 1;
                }
            }
        });

        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: first field empty,
                // second field empty, first field length outside 6 to 18 inclusive, then the two
                // texts differing. Only the first field's length is checked because the last check
                // forces the second field to equal it. For example, abcde fails on length, while
                // abcdef against abcdeg passes length and fails on mismatch.
                if(TextUtils.isEmpty(oldEdit.getText())){
                    Toast.makeText(SetPwdActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(newEdit.getText())){
                    Toast.makeText(SetPwdActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
                }else if (oldEdit.getText().length()<6||oldEdit.getText().length()>18){
                    Toast.makeText(SetPwdActivity.this, "密码长度为6-18位", Toast.LENGTH_SHORT).show();
                }else if (!oldEdit.getText().toString().equals(newEdit.getText().toString())){
                    Toast.makeText(SetPwdActivity.this, "2次输入不一致", Toast.LENGTH_SHORT).show();
                }else {
                    // Both texts are equal here, so the same password is sent as both arguments;
                    // the result arrives later via successChange or failChange.
                    new LoginGet().changePassword(App.getUserid(),oldEdit.getText().toString(),newEdit.getText().toString(),SetPwdActivity.this);
                }
            }
        });
    }

    @Override
    public void successChange(String result) {
        // The second field is read again at reply time and saved under the password key before the
        // confirmation toast and finish.
        SharedPreferencesUtils.setParam(SetPwdActivity.this, "password",newEdit.getText().toString());
        Toast.makeText(SetPwdActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failChange(String result) {
        Toast.makeText(SetPwdActivity.this, result, Toast.LENGTH_SHORT).show();
    }
}
