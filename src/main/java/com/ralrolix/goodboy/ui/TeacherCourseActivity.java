/*
 * Teacher timetable that combines a month calendar with a paged list of lessons.
 * TeacherGet.getMonthCourse replies to successMonthList, which marks days on the calendar. Picking
 * a day or changing month resets page to 1 and asks OrderGet.getTeacherOrder for that date.
 * Scrolling near the end of the list asks for further pages, guarded by isLoading. Replies land in
 * successOrderList, which replaces datas on page 1 and appends otherwise. An EventBus event tagged
 * "maps" asks to start a class; the reply stores the room token in App and opens
 * TeacherStartCourseActivity. The registration in before is undone in onDestroy.
 */
package com.ralrolix.goodboy.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.TeacherCourseAdapter;
import com.ralrolix.goodboy.group.GroupItemDecoration;
import com.ralrolix.goodboy.group.GroupRecyclerView;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.MonthView;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.view.StartClassView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_teacher_course)
public class TeacherCourseActivity extends BaseActivity implements
        CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener,
        CalendarView.OnMonthChangeListener, MonthView, StartClassView, OrderListView {

    @ViewById(R.id.tv_month_day)
    TextView mTextMonthDay;

    @ViewById(R.id.tv_year)
    TextView mTextYear;

    @ViewById(R.id.tv_lunar)
    TextView mTextLunar;

    @ViewById(R.id.tv_current_day)
    TextView mTextCurrentDay;

    @ViewById(R.id.calendarView)
    CalendarView mCalendarView;

    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    /**
     * Not injected: mCalendarLayout is looked up in initView and mRecyclerView in initData, so
     * code that uses them must run after those lookups.
     */
    CalendarLayout mCalendarLayout;
    GroupRecyclerView mRecyclerView;
    @ViewById(R.id.rl_tool)
    RelativeLayout mRelativeTool;
    private int mYear;
    private int mMonth;
    /**
     * successMonthList appends to this list without clearing it, so marks from earlier months stay
     * in what is passed to setSchemeDate.
     */
    private List<Calendar> schemes = new ArrayList<>();
    private TeacherCourseAdapter courseAdapter;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Set to 1 on a date or month change, raised by the scroll listener and lowered again when a
     * later page fails. successOrderList treats 1 as a fresh list.
     */
    private int page = 1;
    /**
     * listYear, listMonth and listDay hold the date sent with scroll-triggered page requests. They
     * stay 0 until a date is selected or the month changes.
     */
    private int listYear;
    /**
     * Set when the next page is requested and cleared when it arrives or fails, so page loads do
     * not overlap. An empty later page leaves it set, as no more pages follow.
     */
    private boolean isLoading = false;
    private int listMonth;
    private int listDay = 0;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    private String roomId = "";
    private String courseId = "";

    /**
     * Starts ProgressActivity from the given context.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, ProgressActivity.class));
    }

    @Override
    public void before() {
        super.before();
        // Needed so getRoomMsg receives "maps" events; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(TeacherCourseActivity.this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("我的课表");
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the calendar is collapsed, this only opens the year picker. When it is
                // expanded, it also hides the lunar and year labels and shows the year in their
                // place. onDateSelected shows those labels again.
                if (!mCalendarLayout.isExpand()) {
                    mCalendarView.showYearSelectLayout(mYear);
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);

        // The range runs from April 2018 to the current month of next year.
        mCalendarView.setRange(2018, 4, mCalendarView.getCurYear() + 1, mCalendarView.getCurMonth());
        mCalendarView.setOnDateSelectedListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.scrollToCurrent();
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));


    }

    @Override
    public void initData() {
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        mRecyclerView = (GroupRecyclerView) findViewById(R.id.recyclerView);
        //设置RecyclerView间隔线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new GroupItemDecoration());
        courseAdapter = new TeacherCourseAdapter(this, datas);
        mRecyclerView.setAdapter(courseAdapter);
        mRecyclerView.notifyDataSetChanged();

        TeacherGet teacherGet = new TeacherGet();
        // The user id is passed twice; the reply goes to successMonthList or failMonthList.
        teacherGet.getMonthCourse(App.getUserid(), App.getUserid(), year + "", month + "", this);
    }

    @Override
    public void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the adapter position of the last attached child and asks for the next page
                // when fewer than 5 items follow it. For example, with 20 items and the last child
                // at 16, 20-16 = 4 < 5, so page 2 is requested.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View endView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    //用于计算 是否滑到底部
                    int lastPosition = recyclerView.getChildAdapterPosition(endView);
                    if (adapter.getItemCount() - lastPosition < 5) {
                        // Set before the request, so later scroll events do not ask again until
                        // successOrderList or failOrderList clears it.
                        isLoading = true;
                        page++;
                        OrderGet orderGet = new OrderGet();
                        orderGet.getTeacherOrder(App.getUserid(), 0, page, listYear, listMonth, listDay, TeacherCourseActivity.this);
                    }
                }
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_current:
                break;
            default:
        }
    }

    /**
     * Builds one marked day with the given colour and scheme text for setSchemeDate.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        listYear = mYear;
        listMonth = mMonth;
        listDay = calendar.getDay();
        // Today's date is requested as 0,0,0, while other dates send the real date. listYear,
        // listMonth and listDay still hold today's real date, so later pages for today are
        // requested with that date rather than zeros.
        if (listYear == mCalendarView.getCurYear() && listMonth == mCalendarView.getCurMonth() && listDay == mCalendarView.getCurDay()) {
            page = 1;
            OrderGet orderGet = new OrderGet();
            orderGet.getTeacherOrder(App.getUserid(), 0, page, 0, 0, 0, this);
        } else {
            page = 1;
            OrderGet orderGet = new OrderGet();
            orderGet.getTeacherOrder(App.getUserid(), 0, page, listYear, listMonth, listDay, this);
        }

    }

    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }


    @Override
    public void onMonthChange(int year, int month) {
        mYear = year;
        mMonth = month;
        listYear = mYear;
        listMonth = mMonth;
        // Uses today's day of the month, not a selected day. In the current month only page is
        // reset and no list request is sent. In any other month that day is requested, so paging
        // from June 15 to July asks for July 15.
        listDay = mCalendarView.getCurDay();
        if (listYear == mCalendarView.getCurYear() && listMonth == mCalendarView.getCurMonth() && listDay == mCalendarView.getCurDay()) {
            page = 1;
        } else {
            page = 1;
            OrderGet orderGet = new OrderGet();
            orderGet.getTeacherOrder(App.getUserid(), 0, page, listYear, listMonth, listDay, this);
        }
        // Month marks are requested on every month change for the year and month given.
        TeacherGet teacherGet = new TeacherGet();
        teacherGet.getMonthCourse(App.getUserid(), App.getUserid(), year + "", month + "", this);
    }

    @Subscriber(tag = "maps")
    public void getRoomMsg(Map<String, Object> maps) {
        // A null event is ignored. roomid and id are kept for successStart, and id is sent to
        // getStartClass.
        if (maps != null) {
            roomId = maps.get("roomid") + "";
            courseId = maps.get("id") + "";
            TeacherGet teacherGet = new TeacherGet();
            teacherGet.getStartClass(App.getUserid(), maps.get("id") + "", this);
        }

    }

    @Override
    public void successMonthList(List<Map<String, Object>> resultBean1) {
        // A null or empty reply leaves the calendar and list untouched.
        if (resultBean1 != null && resultBean1.size() > 0) {
            for (int i = 0; i < resultBean1.size(); i++) {
                // Each returned day becomes a marker in mYear and mMonth with text "100". A day
                // that does not parse as an int throws NumberFormatException.
                schemes.add(getSchemeCalendar(mYear, mMonth, Integer.parseInt(resultBean1.get(i).get("day") + ""), 0xFF40db25, "100"));
            }
            mCalendarView.setSchemeDate(schemes);
            mRecyclerView.notifyDataSetChanged();
        }
    }

    @Override
    public void failMonthList(String msg) {
        Toast.makeText(TeacherCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successStart(Map<String, Object> resultBean1) {
        // The room token is kept in App rather than in the intent.
        App.setClassToken("" + resultBean1.get("room_token"));
        Intent intent = new Intent(this, TeacherStartCourseActivity.class);
        intent.putExtra("courseId", courseId);
        // A missing rtmp_publish becomes the string "null".
        intent.putExtra("publishUrl", resultBean1.get("rtmp_publish")+"");
        // Apart from courseId, publishUrl, roomName and username, the extras below are fixed
        // values handed to TeacherStartCourseActivity.
        intent.putExtra("role", 1);
        intent.putExtra("roomName", roomId);
        intent.putExtra("username", App.getUserid());
        intent.putExtra("swcodec", true);
        intent.putExtra("orientation", false);

        intent.putExtra("beauty", true);
        intent.putExtra("watermark", false);
        intent.putExtra("quic", true);
        intent.putExtra("debugMode", false);
        intent.putExtra("enableStats", false);
        intent.putExtra("customSetting", false);
        intent.putExtra("audioLevelCallback", false);
        intent.putExtra("videoProfile", 0);
        intent.putExtra("yuvFilterMode", 0);
        intent.putExtra("bitrateControl", "auto");
        intent.putExtra("PreviewSizeRatio", 1);
        intent.putExtra("PreviewSizeLevel", 2);
        intent.putExtra("EncodingSizeRatio", 1);
        intent.putExtra("EncodingSizeLevel", 1);
        intent.putExtra("EncodingConfig", 0);
        startActivity(intent);


    }

    @Override
    public void failStart(String msg) {
        Toast.makeText(TeacherCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successOrderList(List<Map<String, Object>> resultBean1) {
        if (resultBean1 != null) {
            // A page-1 reply replaces the list; later pages are appended.
            if (page == 1) {
                datas.clear();
                if (resultBean1.size() == 0) {
                }
            }
            datas.addAll(resultBean1);
            courseAdapter.notifyDataSetChanged();
            courseAdapter.resetData(datas);
            mRecyclerView.notifyDataSetChanged();
        }
        // Stays true only when a later page comes back empty, which stops further scroll loads. A
        // reply for page 1 or a null reply clears it, so choosing another date lets loading resume
        // once that date's first page arrives.
        isLoading = page > 1 && resultBean1 != null && resultBean1.size() == 0;
    }

    @Override
    public void failOrderList(String msg) {
        Toast.makeText(TeacherCourseActivity.this, msg, Toast.LENGTH_SHORT).show();
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        // Cleared on every failure, so a later scroll can ask again.
        isLoading = false;
    }
}
