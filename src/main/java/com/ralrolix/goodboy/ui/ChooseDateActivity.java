/*
 * Lets the user book one course of one teacher. scrollToCurrent selects today, and each
 * onDateSelected stores the day, clears the chosen hour and asks TeacherGet for that teacher's
 * hours. successTeacherCourse then fills the parallel lists times and labels that back the grid.
 * Tapping a free hour stores its stime, and 确定 sends the user, teacher, date, hour and course to
 * StudentGet.createOrder. successFollow opens the order confirmation with the returned id.
 */
package com.ralrolix.goodboy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.TeacherCourseView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Booking screen for one course of one teacher (extras teacherId and courseId). A day picked on the
 * calendar loads that teacher's hours of the day; a free hour and 确定 create the order, whose id
 * goes on to OrderSureActivity.
 */
public class ChooseDateActivity extends BaseActivity implements CalendarView.OnDateSelectedListener, TeacherCourseView, FollowStoryView {

    private RelativeLayout backRl;
    private TextView titleTv, dateTv, timeTv, sureTv;
    private CalendarView calendarView;
    private GridView timeGrid;

    private ArrayAdapter<String> timeAdapter;
    /**
     * Holds the raw hour rows from the server. Index i here matches index i of labels and of the
     * grid, which the click handler relies on.
     */
    private List<Map<String, Object>> times = new ArrayList<>();
    /**
     * Holds the texts shown in the grid, rebuilt from times each time times changes.
     */
    private List<String> labels = new ArrayList<>();
    private String teacherId = "";
    private String courseId = "";
    /**
     * Holds the last selected date, set by onDateSelected. Both requests receive it as numbers
     * turned into strings.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The chosen hour; empty until a free hour of the shown day is tapped.
     */
    private String stime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date);
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        teacherId = getIntent().getStringExtra("teacherId");
        courseId = getIntent().getStringExtra("courseId");

        backRl = findViewById(R.id.back_rl);
        titleTv = findViewById(R.id.head_title_tv);
        dateTv = findViewById(R.id.choose_date_tv);
        timeTv = findViewById(R.id.choose_time_tv);
        sureTv = findViewById(R.id.choose_sure_tv);
        calendarView = findViewById(R.id.choose_date_calendar);
        timeGrid = findViewById(R.id.choose_time_grid);
        titleTv.setText("选择上课时间");

        // The ArrayAdapter holds labels itself, so the list is edited in place and each edit is
        // followed by notifyDataSetChanged.
        timeAdapter = new ArrayAdapter<>(this, R.layout.item_choose_time, R.id.choose_time_item_tv, labels);
        timeGrid.setAdapter(timeAdapter);
        // The listener is set before scrollToCurrent so that the first selection reaches
        // onDateSelected.
        calendarView.setOnDateSelectedListener(this);
        // Selects today, which loads today's hours.
        calendarView.scrollToCurrent();

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only hours whose is_use equals 0 can be picked. For example, a row with stime 9
                // shows "9:00" in timeTv.
                if (Double.parseDouble("" + times.get(position).get("is_use")) == 0) {
                    stime = "" + times.get(position).get("stime");
                    timeTv.setText(stime + ":00");
                } else {
                    Toast.makeText(ChooseDateActivity.this, "该时间已被预约", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(stime)) {
                    Toast.makeText(ChooseDateActivity.this, "请选择上课时间", Toast.LENGTH_SHORT).show();
                } else {
                    new StudentGet().createOrder(App.getUserid(), teacherId, year + "", month + "", day + "", stime, courseId, ChooseDateActivity.this);
                }
            }
        });
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        year = calendar.getYear();
        month = calendar.getMonth();
        day = calendar.getDay();
        // Clearing stime keeps an hour picked on an earlier day from being booked on the new one.
        // The grid is emptied before the request so the old hours can't be tapped meanwhile.
        stime = "";
        dateTv.setText(year + "年" + month + "月" + day + "日");
        timeTv.setText("");
        times.clear();
        labels.clear();
        timeAdapter.notifyDataSetChanged();
        new TeacherGet().getCourseTime(App.getUserid(), teacherId, year + "", month + "", day + "", this);
    }

    /**
     * One cell per hour of the day: "9:00", or "9:00 已约" when is_use is not 0.
     */
    @Override
    public void successTeacherCourse(List<Map<String, Object>> maps) {
        times.clear();
        labels.clear();
        // A null answer counts as an empty day and ends in the toast below.
        if (maps != null) {
            times.addAll(maps);
        }
        for (int i = 0; i < times.size(); i++) {
            if (Double.parseDouble("" + times.get(i).get("is_use")) == 0) {
                labels.add(times.get(i).get("stime") + ":00");
            } else {
                labels.add(times.get(i).get("stime") + ":00 已约");
            }
        }
        timeAdapter.notifyDataSetChanged();
        if (times.isEmpty()) {
            Toast.makeText(this, "当天没有可预约的时间", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failTeacherCourse(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * msg is the new order's id.
     */
    @Override
    public void successFollow(String msg) {
        // The order id goes out as the extra orderId. This screen then closes, so Back from the
        // confirmation skips it.
        startActivity(OrderSureActivity_.intent(this).extra("orderId", msg).get());
        finish();
    }

    @Override
    public void failFollow(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
