// Stand-in for haibin CalendarView's com.haibin.calendarview.CalendarLayout: holds the calendar above its content; the month view always shows in full.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** True: the stand-in never folds the month down to a week. */
    public boolean isExpand() {
        return true;
    }
}
