/*
 * Lets a student ask for leave from one lesson. initData asks OrderGet for the student's orders,
 * and successOrderList adds them to datas, which the popup opened from the time row lists through
 * LeaveChooseAdapter. Picking a row whose classstate is 3 fills the teacher, name and time fields
 * and stores the row's id in orderId. The submit button checks the reason, the name and orderId
 * before it sends takeLeave. successLeave then shows the reply and closes the screen.
 */
package com.ralrolix.goodboy.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.LeaveChooseAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.LeaveView;
import com.ralrolix.goodboy.view.OrderListView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_take_leave)
public class TakeLeaveActivity extends BaseActivity implements OrderListView, LeaveView {


    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.leave_teacher_tv)
    TextView teacherTv;
    @ViewById(R.id.leave_name_tv)
    EditText nameEdit;
    @ViewById(R.id.leave_time_tv)
    TextView timeTv;
    @ViewById(R.id.leave_reason_edit)
    EditText reasonEdit;
    @ViewById(R.id.leave_time_ll)
    LinearLayout timeLl;
    @ViewById(R.id.leave_sure_btn)
    TextView sureBtn;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;


    private PopupWindow coursePop;
    private LeaveChooseAdapter chooseAdapter;
    /**
     * Filled by successOrderList and handed by reference to each adapter built in showCoursePop.
     * Nothing here clears it, so every successful reply adds more rows.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Stays empty until a row with classstate 3 is picked, and submit refuses while it is empty.
     */
    private String orderId = "";

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(TakeLeaveActivity.this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("请假");
    }

    @Override
    public void initData() {
        OrderGet orderGet = new OrderGet();
        // Passing this routes the reply to successOrderList or failOrderList.
        orderGet.getStudentOrder(App.getUserid(), 0, 1, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order reason, name, lesson, so only the first missing field
                // gets a toast and no request is sent.
                if (TextUtils.isEmpty(reasonEdit.getText())) {
                    Toast.makeText(TakeLeaveActivity.this, "请填写请假理由", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(nameEdit.getText())) {
                    Toast.makeText(TakeLeaveActivity.this, "请填写请假人", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(orderId)) {
                    Toast.makeText(TakeLeaveActivity.this, "请选择请假的课次", Toast.LENGTH_SHORT).show();
                } else {
                    OrderGet orderGet = new OrderGet();
                    orderGet.takeLeave(App.getUserid(), orderId, reasonEdit.getText().toString(), nameEdit.getText().toString(), TakeLeaveActivity.this);
                }
            }
        });
        timeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showCoursePop builds a new PopupWindow on every tap and assigns coursePop, so it
                // must run before showAsDropDown or coursePop could still be null.
                showCoursePop();
                coursePop.showAsDropDown(timeLl);
            }
        });
    }

    /**
     * Sizes the popup from the display with integer division done first. For example, 1080x1920
     * gives a width of 1080/10*9 = 972 and a height of 1920/3*2 = 1280.
     */
    private void showCoursePop() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.leave_pop, null);
        ListView leaveList = (ListView) popView.findViewById(R.id.leave_list);
        coursePop = new PopupWindow(popView);
        coursePop.setFocusable(true);
        chooseAdapter = new LeaveChooseAdapter(datas, this);
        leaveList.setAdapter(chooseAdapter);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        coursePop.setWidth(width / 10 * 9);
        coursePop.setHeight(height / 3 * 2);
        // The background drawable, together with setOutsideTouchable, lets a touch outside the
        // popup dismiss it, and that runs the dismiss listener which undoes the dimming.
        coursePop.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to 0.4 while the popup is open; onDismiss restores it to 1.0.
        backgroundAlpha(TakeLeaveActivity.this, 0.4f);
        coursePop.setOutsideTouchable(true);
        coursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //设置背景色渐变回来
                backgroundAlpha(TakeLeaveActivity.this, 1.0f);
            }
        });
        leaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is turned into a string before parsing, so a numeric or string
                // classstate both work. A missing key gives "null", and parseDouble throws on it.
                // Rows in any other state only show a toast and leave the current choice as it is.
                if (Double.parseDouble("" + datas.get(position).get("classstate")) == 3) {

                    teacherTv.setText("" + datas.get(position).get("realname"));
                    nameEdit.setText("" + datas.get(position).get("sname"));
                    // Builds month.day, then the weekday text, then stime with ":00" added. For
                    // example, month 5, day 12 and stime 9 give "5.12", the weekday text, then
                    // "9:00".
                    timeTv.setText(datas.get(position).get("month") + "." + datas.get(position).get("day") + "    " + datas.get(position).get("weekday_text") + "    " + datas.get(position).get("stime") + ":00");
                    orderId = datas.get(position).get("id") + "";
                    coursePop.dismiss();
                } else {
                    Toast.makeText(TakeLeaveActivity.this, "即将上课和正在上课的课程不能请假", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    public void successOrderList(List<Map<String, Object>> resultBean1) {
        // Appends to datas rather than replacing it.
        for (int i = 0; i < resultBean1.size(); i++) {
            datas.add(resultBean1.get(i));
        }
    }

    @Override
    public void failOrderList(String msg) {
        Toast.makeText(TakeLeaveActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successLeave(String msg) {
        Toast.makeText(TakeLeaveActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Closes the screen only on success; failLeave keeps the form so the user can send it
        // again.
        finish();
    }

    @Override
    public void failLeave(String msg) {
        Toast.makeText(TakeLeaveActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
