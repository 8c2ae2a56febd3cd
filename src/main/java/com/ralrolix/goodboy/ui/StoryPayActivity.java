/*
 * Lets a user choose a subscription length of 1 to 12 months and pay for it through Alipay or
 * WeChat Pay. A tap on either payment row records the payment type in paytype and asks StoryGet
 * for a server order, and StoryGet reports back through successPay or failPay. successPay reads
 * paytype to decide how to use the returned map. An Alipay order string is paid on a worker thread
 * whose result is posted to mHandler on the main thread. WeChat parameters are packed into a
 * PayReq and sent through the IWXAPI registered in initView, so initView must run before any
 * payment.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StoryGet;
import com.ralrolix.goodboy.utils.PayResult;
import com.ralrolix.goodboy.view.PayView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_story_pay)
public class StoryPayActivity extends BaseActivity implements PayView{
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @ViewById(R.id.story_number_add_image)
    ImageView addImage;
    @ViewById(R.id.story_number_reduce_image)
    ImageView reduceImage;
    @ViewById(R.id.story_year_image)
    ImageView yearImage;

    @ViewById(R.id.story_month_number_tv)
    TextView numberTv;

    @ViewById(R.id.alipay_ll)
    LinearLayout alipayLl;
    @ViewById(R.id.wxpay_ll)
    LinearLayout wxpayLl;

    /**
     * The same value registers the WeChat API in initView and fills PayReq.appId in successPay.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI iwxapi;

    /**
     * Number of months to buy, kept between 1 and 12 by the plus, minus and year controls and sent
     * with each order request.
     */
    private int month=1;
    /**
     * 1 for Alipay and 2 for WeChat; set on each payment tap and read later in successPay to pick
     * the branch, matching the type code passed to getPayOrder.
     */
    private int paytype=1;
    /**
     * What-code that tags Alipay results posted to mHandler; handleMessage does not check it.
     */
    private final int SDK_PAY_FLAG = 1;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("订单详情");

        // The API object is kept in iwxapi because successPay sends WeChat payment requests
        // through it, and the app id is registered with WeChat before any request is sent.
        iwxapi= WXAPIFactory.createWXAPI(this,APP_ID);
        iwxapi.registerApp(APP_ID);

    }


    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alipayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paytype=1;
                // paytype is set before the request so that successPay, called later once the
                // order arrives, knows which payment flow the returned map belongs to.
                new StoryGet().getPayOrder(App.getUserid(),month,1,StoryPayActivity.this);
            }
        });

        wxpayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paytype=2;
                new StoryGet().getPayOrder(App.getUserid(),month,2,StoryPayActivity.this);
            }
        });

        yearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to a full year; numberTv is updated by hand because it does not
                // follow month on its own.
                month=12;
                numberTv.setText("12");
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper bound of 12 months: from 11 a tap gives 12, and a further tap leaves it at
                // 12 and changes nothing.
                if(month<12) {
                    month++;
                    numberTv.setText("" + month);
                }
            }
        });

        reduceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound of 1 month, so an order never asks for zero months.
                if(month>1) {
                    month--;
                    numberTv.setText("" + month);
                }
            }
        });

    }

    /**
     * Receives the server's order data; its keys differ by payment type, so the paytype chosen at
     * tap time decides which keys are read.
     */
    @Override
    public void successPay(final Map<String, Object> map) {
        if(paytype==1){
            if(!TextUtils.isEmpty(""+map.get("orderString"))){
                // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread;
                // the result goes back through mHandler because toasts and starting activities
                // have to happen on the main thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //调用支付宝sdk的支付方法
                        Log.e("aa","唤起支付宝"+map.get("orderString"));
                        PayTask alipay = new PayTask(StoryPayActivity.this);
                        // 获取订单支付结果
                        Map<String, String> result = alipay.payV2(""+map.get("orderString"), true);
                        //支付宝支付结果
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

        }
        if(paytype==2){
            PayReq req = new PayReq();
            req.appId = APP_ID;

            // Each of these keys must be present, since toString is called on every value; a
            // missing key throws before sendReq is reached.
            req.partnerId = map.get("partnerid").toString();
            req.nonceStr = map.get("noncestr").toString();
            req.packageValue = map.get("package").toString();
            req.prepayId = map.get("prepayid").toString();
            req.timeStamp = map.get("timestamp").toString();
            req.sign = map.get("sign").toString();

            Log.d("aa",req.appId+"----"+req.partnerId+"----"+req.nonceStr+"----"+req.packageValue+"----"+req.prepayId+"----"+req.sign+"----");

            // sendReq only launches WeChat; nothing in this class receives the WeChat payment
            // outcome.
            iwxapi.sendReq(req);

        }

    }

    @Override
    public void failPay(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built on the main thread together with the activity, so handleMessage runs there; it wraps
     * the raw Alipay result map in a PayResult and reacts to its status code.
     */
    @SuppressWarnings("unchecked")
    private Handler mHandler = new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            switch (resultStatus) {
                // Only 9000 counts as paid: it opens PayCompleteActivity and closes this screen.
                // 8000 and 6004 are shown as outcomes that may still have been paid, and the
                // others as failure, duplicate request, cancel or network error. Any other code
                // shows nothing.
                case "9000":
                    Toast.makeText(StoryPayActivity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(StoryPayActivity.this,PayCompleteActivity.class));
                    finish();
                    break;
                case "8000":
                    Toast.makeText(StoryPayActivity.this, "正在处理中，支付结果未知（有可能已经支付成功）!", Toast.LENGTH_SHORT).show();
                    break;
                case "4000":
                    Toast.makeText(StoryPayActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case "5000":
                    Toast.makeText(StoryPayActivity.this, "重复请求", Toast.LENGTH_SHORT).show();
                    break;
                case "6001":
                    Toast.makeText(StoryPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    break;
                case "6002":
                    Toast.makeText(StoryPayActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    break;
                case "6004":
                    Toast.makeText(StoryPayActivity.this, "支付结果未知（有可能已经支付成功）", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
