/*
 * Binds a phone number to the logged-in account through a two-step SMS flow. The send button
 * checks for an 11-character number, starts a 60-second countdown that locks the button, and asks
 * LoginGet for a code tagged bind with a secret from SecretUtil. The confirm button checks the
 * number and a 6-character code and sends them with App's user id. Results come back through the
 * CodeView and BindView callbacks, which show toasts, and a successful bind closes the screen.
 */
package com.ralrolix.goodboy.ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SecretUtil;
import com.ralrolix.goodboy.view.BindView;
import com.ralrolix.goodboy.view.CodeView;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity  implements CodeView,BindView{
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.login_phone_edit)
    EditText phoneEdit;
    @ViewById(R.id.login_sms_edit)
    EditText smsEdit;
    @ViewById(R.id.bind_sure_tv)
    TextView bindTv;
    @ViewById(R.id.login_send_tv)
    TextView sendTv;
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("绑定手机");
    }

    @Override
    public void initListener() {
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only emptiness and length are checked, so any 11 characters pass.
               if(!TextUtils.isEmpty(phoneEdit.getText())&&phoneEdit.getText().length()==11){
                   // The Handler is created on the UI thread during the click, so the timer is
                   // built and started there after this click handler returns.
                   Handler handler=new Handler();
                   handler.post(new Runnable() {
                       @Override
                       public void run() {
                           // 60000 ms in 1000 ms ticks: each tick keeps the button disabled with
                           // the grey background, and onFinish restores the normal background and
                           // makes it clickable again.
                           final CountDownTimer timer= new CountDownTimer(60000,1000) {
                               @Override
                               public void onTick(long millisUntilFinished) {
                                   sendTv.setClickable(false);
                                   sendTv.setBackground(getResources().getDrawable(R.mipmap.nosend_sms_bg));
                                   // Integer division truncates, so 59,400 ms left shows as 59s.
                                   sendTv.setText("重新发送"+millisUntilFinished/1000+"s");
                               }

                               @Override
                               public void onFinish() {
                                   sendTv.setBackground(getResources().getDrawable(R.mipmap.send_sms_bg));
                                   sendTv.setClickable(true);
                                   sendTv.setText("重新发送");
                               }
                           };
                           timer.start();
                       }
                   });
                   // The countdown starts whether or not this request succeeds; a failure only
                   // shows the returned message.
                   new LoginGet().getSmsCode(phoneEdit.getText().toString(), SecretUtil.getSecret(phoneEdit.getText().toString()),"bind",BindPhoneActivity.this);

               }else{
                   Toast.makeText(BindPhoneActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
               }

            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(phoneEdit.getText())&&phoneEdit.getText().length()==11){

                    // The code must be exactly 6 characters. The phone rule is checked first, so a
                    // bad number is reported before a bad code.
                    if(!TextUtils.isEmpty(smsEdit.getText())&&smsEdit.getText().length()==6){
                        new LoginGet().bindMobile(App.getUserid(),phoneEdit.getText().toString(),smsEdit.getText().toString(),BindPhoneActivity.this);
                    }else{
                        Toast.makeText(BindPhoneActivity.this,"请填写正确的验证码",Toast.LENGTH_SHORT).show();
                    }


                }else{
                    Toast.makeText(BindPhoneActivity.this,"请填写正确的手机号码",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    @Override
    public void successCode(String msg) {
        Toast.makeText(BindPhoneActivity.this,msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void failCode(String msg) {
        Toast.makeText(BindPhoneActivity.this,msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successBind(String msg) {
        // The server message is ignored; a fixed success text is shown and the screen closes.
        Toast.makeText(BindPhoneActivity.this,"绑定成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failBind(String msg) {
       Toast.makeText(BindPhoneActivity.this,msg, Toast.LENGTH_SHORT).show();
    }
}
