/*
 * Shows the details of a leave request and lets the user accept it. before() copies the request's
 * fields from the launching intent, and initView() writes those fields into the text views. The
 * accept button sends the request through OrderGet with this activity as the LeaveView callback.
 * successLeave shows the server message and closes the screen, while failLeave only shows the
 * message so the user can tap again.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.LeaveView;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_deal_leave)
public class DealLeaveActivity extends BaseActivity implements LeaveView{

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.deal_leave_tv)
    TextView dealTv;

    @ViewById(R.id.leave_teacher_tv)
    TextView teacherTv;
    @ViewById(R.id.leave_reason_tv)
    TextView reasonTv;
    @ViewById(R.id.leave_name_tv)
    TextView nameTv;
    @ViewById(R.id.leave_time_tv)
    TextView timeTv;
    private String orderId;
    private String teacherName;
    private String content;
    private String time;
    /**
     * The empty default does not survive before(): getStringExtra returns null when the extra is
     * absent.
     */
    private String studentName = "";

    @Override
    public void before() {
        super.before();
        orderId = getIntent().getStringExtra("orderId");
        teacherName = getIntent().getStringExtra("teacherName");
        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("time");
        studentName = getIntent().getStringExtra("studentName");
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,-2,1);
        StatusBarUtil.setLightMode(this);

        titleTv.setText("请假详情");

        // A missing extra leaves the field null, and string concatenation then shows it as the
        // text "null" in the greeting.
        teacherTv.setText("尊敬的" + teacherName + "老师：");
        // The run of leading spaces indents the reason like the first line of a paragraph.
        reasonTv.setText("        " + content);
        nameTv.setText(studentName);
        timeTv.setText(time);

    }

    @Override
    public void initListener() {

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dealTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request, because the button stays enabled while one is
                // pending.
                new OrderGet().dealLeave(App.getUserid(),orderId,1,DealLeaveActivity.this);
            }
        });

    }

    @Override
    public void successLeave(String string) {
        Toast.makeText(DealLeaveActivity.this,string,Toast.LENGTH_SHORT).show();
        // The screen closes only on success, so a failed attempt leaves the letter open for
        // another try.
        finish();
    }

    @Override
    public void failLeave(String string) {
        Toast.makeText(DealLeaveActivity.this,string,Toast.LENGTH_SHORT).show();
    }
}
