/*
 * Fills list cells for choosing a lesson, reusing each cell's views through a holder kept in the
 * view's tag; it only sets text and handles no taps itself.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Lessons to choose from in the leave popup, over the caller's list (lesson maps keyed by
 * "month", "day", "weekday_text", "stime", "order" and "realname").
 */
public class LeaveChooseAdapter extends SharedListAdapter<Map<String, Object>> {
    public LeaveChooseAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no cell to reuse, so the row is inflated, scaled and
        // its views found once; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_choose, parent, false);
            AutoUtils.autoSize(convertView);
            holder = new ViewHolder();
            holder.timeTv = (TextView) convertView.findViewById(R.id.leave_choose_time_tv);
            holder.orderTv = (TextView) convertView.findViewById(R.id.leave_choose_order_tv);
            holder.teacherTv = (TextView) convertView.findViewById(R.id.leave_choose_teacher_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        // For month 3, day 5, weekday_text 周二 and stime 14 this reads "3.5    周二    14:00"; a
        // missing key shows as "null".
        holder.timeTv.setText(map.get("month") + "." + map.get("day") + "    " + map.get("weekday_text") + "    " + map.get("stime") + ":00");
        // Order 3 reads "第3节课".
        holder.orderTv.setText("第" + map.get("order") + "节课");
        holder.teacherTv.setText(map.get("realname") + "");
        return convertView;
    }

    static class ViewHolder {
        TextView timeTv;
        TextView orderTv;
        TextView teacherTv;
    }
}
