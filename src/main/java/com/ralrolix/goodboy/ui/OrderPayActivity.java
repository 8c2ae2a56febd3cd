/*
 * Pays for one order, whose id comes from the launching intent. initData loads the order detail to
 * show the fee. Choosing Alipay or WeChat sets flag, and the pay button asks the server for
 * payment data for that flag. successPay then starts the matching SDK. The Alipay call runs on a
 * worker thread and passes its result to mHandler on the main thread, which shows a toast for the
 * status and, on success, opens PayCompleteActivity. The WeChat path only sends the request
 * through IWXAPI; no result for it comes back to this class.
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
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.PayResult;
import com.ralrolix.goodboy.view.OrderDetailView;
import com.ralrolix.goodboy.view.PayView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_pay)
public class OrderPayActivity extends BaseActivity implements OrderDetailView,PayView{
    @ViewById(R.id.alipay_ll)
    LinearLayout alipayLl;
    @ViewById(R.id.weixinpay_ll)
    LinearLayout wxpayLl;
    @ViewById(R.id.alipay_choose_image)
    ImageView alipayImage;
    @ViewById(R.id.wxpay_choose_image)
    ImageView wxpayImage;
    @ViewById(R.id.order_course_tv)
    TextView feeTv;
    @ViewById(R.id.order_pay_tv)
    TextView payTv;

    private String orderId = "";
    /**
     * 1 selects the Alipay path and 2 the WeChat path. It starts at 1, so paying without touching
     * either option uses Alipay.
     */
    private int flag = 1;

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    private IWXAPI iwxapi;
    /**
     * Used both to create and register IWXAPI and as the appId of every PayReq.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @Override
    public void before() {
        super.before();
        // Read in before, so it is set before initData and the pay button use it; it is null if
        // the intent has no such extra.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xfffffffe,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("支付详情");
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID);
        // Registration happens in initView, ahead of any successPay that sends a request.
        iwxapi.registerApp(APP_ID);
    }

    @Override
    public void initData() {
        new StudentGet().getOrderDetail(App.getUserid(),orderId,this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        alipayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option sets flag and swaps the two check images, so only the chosen one
                // shows as ticked.
                flag = 1;
                wxpayImage.setImageResource(R.mipmap.choose_not_gou);
                alipayImage.setImageResource(R.mipmap.choose_ok_gou);
            }
        });
        wxpayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 2;
                alipayImage.setImageResource(R.mipmap.choose_not_gou);
                wxpayImage.setImageResource(R.mipmap.choose_ok_gou);
            }
        });

        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // flag is sent with the request and read again in successPay, so switching options
                // while the reply is pending changes which branch runs.
                new OrderGet().getPayDetail(App.getUserid(),orderId,flag,OrderPayActivity.this);
            }
        });
    }

    @Override
    public void successOrder(Map<String, Object> map) {
        // The fee label and the button are filled only when order_fee has a non-empty string form.
        // Example: 99 gives ¥ 99 on the label and ¥ 99  确认支付 on the button.
        if (!TextUtils.isEmpty(""+map.get("order_fee"))){
            payTv.setText("¥ "+map.get("order_fee")+"  确认支付");
            feeTv.setText("¥ "+map.get("order_fee"));
        }
    }

    @Override
    public void failOrder(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }



    /**
     * Tags messages from the payment thread; handleMessage does not check it.
     */
    private final int SDK_PAY_FLAG = 1;

    @Override
    public void successPay(final Map<String, Object> map) {

        // The Alipay path runs only when the reply carries a non-empty orderString.
        if (flag==1 && !TextUtils.isEmpty(""+map.get("orderString"))){
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    Log.e("aa", "唤起支付宝"+map.get("orderString"));
                    // PayTask.payV2 blocks until the payment screen finishes, which is why it runs
                    // on a new thread and not on the main thread.
                    PayTask alipay = new PayTask(OrderPayActivity.this);
                    Map<String, String> result = alipay.payV2("" + map.get("orderString"), true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // mHandler is tied to the main thread, so the result can update the UI and
                    // start activities there.
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        if (flag == 2){
            // Each field is read with toString, so a reply missing any of these keys throws a
            // NullPointerException before sendReq.
            PayReq payReq = new PayReq();
            //获得到的appid
            payReq.appId = APP_ID;
            //商户id
            payReq.partnerId = map.get("partnerid").toString();
            //预支付交易id
            payReq.prepayId = map.get("prepayid").toString();
            //扩展字段
            payReq.packageValue = map.get("package").toString();
            //随机串
            payReq.nonceStr = map.get("noncestr").toString();
            //此为时间戳
            payReq.timeStamp = map.get("timestamp").toString();
            //签名，此为最终生成的签名
            payReq.sign = map.get("sign").toString();

            Log.d("aa",payReq.appId+"----"+payReq.partnerId+"----"+payReq.nonceStr+"----"+payReq.packageValue+"----"+payReq.prepayId+"----"+payReq.sign+"----");
            //发起微信支付请求
            iwxapi.sendReq(payReq);
        }


    }
    /**
     * A Handler built without a Looper binds to the thread that creates it. This field is set up
     * while the activity is constructed on the main thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // msg.obj is the map that payV2 returned; PayResult reads the status and result
            // strings from it.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            switch (resultStatus) {
                case "9000":
                    Toast.makeText(OrderPayActivity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(OrderPayActivity.this,PayCompleteActivity.class));
                    finish();
                    break;
                case "8000":
                    Toast.makeText(OrderPayActivity.this, "正在处理中，支付结果未知（有可能已经支付成功）!", Toast.LENGTH_SHORT).show();
                    break;
                case "4000":
                    Toast.makeText(OrderPayActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case "6001":
                    Toast.makeText(OrderPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    break;
                case "6002":
                    Toast.makeText(OrderPayActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    break;
                case "6004":
                    Toast.makeText(OrderPayActivity.this, "支付结果未知（有可能已经支付成功）", Toast.LENGTH_SHORT).show();
                    break;
                case "5000":
                    Toast.makeText(OrderPayActivity.this, "重复请求", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void failPay(String msg) {
        // A failure only shows the message; orderId and flag are kept, so the pay button can be
        // tapped again.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
