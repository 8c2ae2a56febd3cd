// Stand-in for haibin CalendarView's com.haibin.calendarview.CalendarView: a paged month grid of clickable days that marks scheme days.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends FrameLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int minYear;
    private int minMonth;
    private int maxYear;
    private int maxMonth;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private final List<Calendar> schemes = new ArrayList<>();
    private final LinearLayout monthLayout;
    private final ViewPager pager;
    private final LinearLayout yearLayout;
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangeListener onMonthChangeListener;
    private OnYearChangeListener onYearChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads none of the view's styled attributes from attrs, such as colours, sizes,
        // week start or year range, unlike the library's CalendarView, which configures itself
        // from them.
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        selected = day(curYear, curMonth, curDay);
        // The default range here is ten years either side of the current year, while the library's
        // defaults are fixed years, 1971 to 2055.
        minYear = curYear - 10;
        minMonth = 1;
        maxYear = curYear + 10;
        maxMonth = 12;

        monthLayout = new LinearLayout(context);
        monthLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        for (String name : WEEK) {
            weekBar.addView(cell(name), new LinearLayout.LayoutParams(0, dp(30), 1));
        }
        monthLayout.addView(weekBar);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        monthLayout.addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(44) * 6));
        addView(monthLayout);
        pager.setAdapter(new MonthAdapter());
        pager.setCurrentItem(indexOf(shownYear, shownMonth), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = yearAt(position);
                int month = monthAt(position);
                if (year != shownYear || month != shownMonth) {
                    shownYear = year;
                    shownMonth = month;
                    if (onMonthChangeListener != null) {
                        onMonthChangeListener.onMonthChange(year, month);
                    }
                }
            }
        });

        yearLayout = new LinearLayout(context);
        yearLayout.setOrientation(LinearLayout.VERTICAL);
        yearLayout.setVisibility(GONE);
        addView(yearLayout);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private int indexOf(int year, int month) {
        int index = (year - minYear) * 12 + month - minMonth;
        return Math.max(0, Math.min(index, monthCount() - 1));
    }

    private int monthCount() {
        return Math.max(1, (maxYear - minYear) * 12 + maxMonth - minMonth + 1);
    }

    private int yearAt(int index) {
        return minYear + (minMonth - 1 + index) / 12;
    }

    private int monthAt(int index) {
        return (minMonth - 1 + index) % 12 + 1;
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** Months from minYear/minYearMonth to maxYear/maxYearMonth can be shown. */
    public void setRange(int minYear, int minYearMonth, int maxYear, int maxYearMonth) {
        this.minYear = minYear;
        this.minMonth = minYearMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxYearMonth;
        pager.setAdapter(new MonthAdapter());
        int index = indexOf(shownYear, shownMonth);
        shownYear = yearAt(index);
        shownMonth = monthAt(index);
        pager.setCurrentItem(index, false);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        onYearChangeListener = listener;
    }

    /** Shows this month and selects today, reported as a selection that is not a click. */
    public void scrollToCurrent() {
        closeYearSelect();
        pager.setCurrentItem(indexOf(curYear, curMonth), false);
        select(day(curYear, curMonth, curDay), false);
    }

    /** Marks these days with their scheme colour. */
    public void setSchemeDate(List<Calendar> schemeDates) {
        schemes.clear();
        schemes.addAll(schemeDates);
        restyle();
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        restyle();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(calendar, isClick);
        }
    }

    private Calendar schemeOf(Calendar date) {
        for (Calendar scheme : schemes) {
            if (scheme.isSameDay(date.getYear(), date.getMonth(), date.getDay())) {
                return scheme;
            }
        }
        return null;
    }

    /** Redraws the marks of every month page built so far. */
    private void restyle() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            for (int r = 0; r < page.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) page.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cell = row.getChildAt(c);
                    if (cell.getTag() instanceof Calendar) {
                        style((TextView) cell, (Calendar) cell.getTag());
                    }
                }
            }
        }
    }

    private void style(TextView cell, Calendar date) {
        Calendar scheme = schemeOf(date);
        boolean isSelected = selected.isSameDay(date.getYear(), date.getMonth(), date.getDay());
        boolean isToday = date.isSameDay(curYear, curMonth, curDay);
        GradientDrawable mark = null;
        if (scheme != null || isSelected) {
            mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(scheme != null ? scheme.getSchemeColor() : 0xFFE0E0E0);
            if (scheme != null && isSelected) {
                mark.setStroke(dp(2), 0xFF333333);
            }
        }
        cell.setBackground(mark);
        cell.setTextColor(scheme != null ? Color.WHITE : isToday ? 0xFFE53935 : 0xFF333333);
    }

    /** Shows the twelve months of the year; picking one shows that month. */
    public void showYearSelectLayout(final int year) {
        // Here the year view shows one year at a time, and arrow cells move it by one year within
        // minYear to maxYear; the library instead lets the user scroll through the years.
        yearLayout.removeAllViews();
        LinearLayout bar = new LinearLayout(getContext());
        TextView previous = cell("‹");
        TextView title = cell(String.valueOf(year));
        TextView next = cell("›");
        bar.addView(previous, new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(title, new LinearLayout.LayoutParams(0, dp(44), 3));
        bar.addView(next, new LinearLayout.LayoutParams(0, dp(44), 1));
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeYear(year - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeYear(year + 1);
            }
        });
        yearLayout.addView(bar);
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < 3; c++) {
                final int month = r * 3 + c + 1;
                TextView cell = cell(month + "月");
                row.addView(cell, new LinearLayout.LayoutParams(0, dp(56), 1));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeYearSelect();
                        pager.setCurrentItem(indexOf(year, month), false);
                    }
                });
            }
            yearLayout.addView(row);
        }
        monthLayout.setVisibility(GONE);
        yearLayout.setVisibility(VISIBLE);
    }

    private void changeYear(int year) {
        if (year < minYear || year > maxYear) {
            return;
        }
        showYearSelectLayout(year);
        if (onYearChangeListener != null) {
            onYearChangeListener.onYearChange(year);
        }
    }

    private void closeYearSelect() {
        yearLayout.setVisibility(GONE);
        monthLayout.setVisibility(VISIBLE);
    }

    /** One page per month: six rows of seven days, Sunday first. */
    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return monthCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int year = yearAt(position);
            int month = monthAt(position);
            java.util.Calendar first = java.util.Calendar.getInstance();
            first.clear();
            first.set(year, month - 1, 1);
            int lead = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
            int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int r = 0; r < 6; r++) {
                LinearLayout row = new LinearLayout(getContext());
                for (int c = 0; c < 7; c++) {
                    int number = r * 7 + c - lead + 1;
                    // Cells before the first and after the last day of the month stay blank and
                    // cannot be tapped, whereas the library by default fills them with the days of
                    // the neighbouring months.
                    TextView cell = cell(number >= 1 && number <= days ? String.valueOf(number) : "");
                    if (number >= 1 && number <= days) {
                        final Calendar date = day(year, month, number);
                        cell.setTag(date);
                        style(cell, date);
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                select(day(date.getYear(), date.getMonth(), date.getDay()), true);
                            }
                        });
                    }
                    row.addView(cell, new LinearLayout.LayoutParams(0, dp(44), 1));
                }
                page.addView(row);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
