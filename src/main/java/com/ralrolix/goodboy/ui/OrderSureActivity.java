/*
 * Shows the details of one order before payment and hands that order on to the payment screen.
 * before() reads the order id from the launching intent, and initData() sends it with the current
 * user id to StudentGet.getOrderDetail, passing this activity as the callback. successOrder() then
 * fills the labels and the teacher picture from the returned map, and failOrder() only shows the
 * message. The pay button opens OrderPayActivity_ with the same order id and closes this screen.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.OrderDetailView;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_sure)
public class OrderSureActivity extends BaseActivity implements OrderDetailView {


    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.order_course_tv)
    TextView courseTv;
    @ViewById(R.id.order_fee_tv)
    TextView feeTv;
    @ViewById(R.id.order_price_tv)
    TextView priceTv;
    @ViewById(R.id.order_number_tv)
    TextView numberTv;
    @ViewById(R.id.order_time_tv)
    TextView timeTv;
    @ViewById(R.id.order_pay_ll)
    LinearLayout payLl;
    @ViewById(R.id.order_teacher_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.order_teacher_name_tv)
    TextView nameTv;
    @ViewById(R.id.order_howlong_tv)
    TextView howlongTv;

    /**
     * The order id for every request and for the payment screen; the empty default is replaced in
     * before(), by null if the intent has no "orderId" extra.
     */
    private String orderId="";

    @Override
    public void before() {
        super.before();

        // Read here so the id is set before initData() uses it and before any click can pass it
        // on.
        orderId=getIntent().getStringExtra("orderId");

    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -0x2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("确认订单");


    }

    @Override
    public void initData() {
        // The request is asynchronous and answers through successOrder or failOrder on this
        // activity.
        new StudentGet().getOrderDetail(App.getUserid(),orderId,this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment screen gets the same order id under the same "orderId" key this
                // screen was opened with.
                startActivity(OrderPayActivity_.intent(OrderSureActivity.this).extra("orderId", orderId).get());
                // Finishing here removes this screen from the back stack, so leaving the payment
                // screen does not return to it.
                finish();
            }
        });
    }

    /**
     * Each value from the detail map is checked on its own, so the labels for the other keys are
     * still filled when one key has no value.
     */
    @Override
    public void successOrder(Map<String, Object> data) {
        if (!TextUtils.isEmpty("" + data.get("order_fee"))) {
            feeTv.setText("¥  "+data.get("order_fee"));
            // The order fee fills both the fee label and the price label with the same "¥" prefix,
            // so the two labels always show the same amount.
            priceTv.setText("¥  "+data.get("order_fee"));
        }

        if (!TextUtils.isEmpty("" + data.get("course_name"))) {
            courseTv.setText("" + data.get("course_name"));
        }

        if (!TextUtils.isEmpty("" + data.get("number"))) {
            // A lesson count is shown with the 课时 suffix, so a "number" of 10 becomes "10课时".
            numberTv.setText(""+data.get("number")+"课时");
        }

        if (!TextUtils.isEmpty("" + data.get("class_time_text"))) {
            howlongTv.setText("" + data.get("class_time_text"));
        }

        if (!TextUtils.isEmpty("" + data.get("weekday_text"))) {
            // Joins the weekday text, two spaces, and the start hour with ":00" appended, so
            // weekday_text "周三" and stime 9 give "周三  9:00"; this branch is chosen by weekday_text
            // alone.
            timeTv.setText(data.get("weekday_text")+"  " + data.get("stime")+":00");
        }

        if (!TextUtils.isEmpty("" + data.get("head_pic"))) {
            // A fixed query suffix is appended to the picture address before it is parsed into the
            // Uri given to the view.
            headImage.setImageURI(Uri.parse(data.get("head_pic") + "?imageView2/2/w/200"));
        }
        if (!TextUtils.isEmpty("" + data.get("realname"))) {
            nameTv.setText("少儿口才     "+data.get("realname"));
        }

    }

    /**
     * Only a toast is shown; the labels keep their layout defaults.
     */
    @Override
    public void failOrder(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
