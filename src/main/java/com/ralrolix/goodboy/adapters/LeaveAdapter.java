/*
 * Shows one leave request per row and reports taps on the top section to a single listener that
 * the host sets. The listener field is read when a tap happens, not when the row is bound. Setting
 * or replacing the listener after rows are shown therefore still takes effect, and with none set,
 * taps do nothing.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Leave requests (maps keyed by "leave_name", "real_name", "leave_time", "leave_content",
 * "leave_status", "month", "day", "weekday_text" and "stime"). Tapping a row's top part hands its
 * map to the OnTopClickListener, when one is set. The adapter keeps its own list.
 */
public class LeaveAdapter extends OwnListAdapter<LeaveAdapter.ViewHolder> {
    /**
     * Null until setOnTopClickListener is called; passing null turns tap handling off again.
     */
    private OnTopClickListener onTopClickListener;

    public interface OnTopClickListener {
        void onTopClick(Map<String, Object> entity);
    }

    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
    }

    public LeaveAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public LeaveAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leave, viewGroup, false);
        return new LeaveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LeaveAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.nameTv.setText("请假人：" + map.get("leave_name"));
        holder.teacherTv.setText("老师：" + map.get("real_name"));
        // For month 3, day 5, weekday_text 周二 and stime 14 this reads "请假课次：3.5    周二    14:00",
        // with a dot between month and day.
        holder.courseTv.setText("请假课次：" + map.get("month") + "." + map.get("day") + "    " + map.get("weekday_text") + "    " + map.get("stime") + ":00");
        holder.contentTv.setText("请假理由：" + map.get("leave_content"));
        holder.timeTv.setText(map.get("leave_time") + "");
        // "1" marks a request the teacher has agreed to.
        if ((map.get("leave_status") + "").equals("1")) {
            holder.statusTv.setText("已同意");
        } else {
            holder.statusTv.setText("待处理");
        }
        // A new listener is set on every bind and replaces the one a reused holder carried, so a
        // tap always hands over the map of the row now shown.
        holder.topLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopClickListener != null) {
                    onTopClickListener.onTopClick(map);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout topLl;
        TextView nameTv;
        TextView statusTv;
        TextView teacherTv;
        TextView courseTv;
        TextView contentTv;
        TextView timeTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            topLl = (LinearLayout) view.findViewById(R.id.leave_item_top_ll);
            nameTv = (TextView) view.findViewById(R.id.leave_item_name_tv);
            statusTv = (TextView) view.findViewById(R.id.leave_item_status_tv);
            teacherTv = (TextView) view.findViewById(R.id.leave_item_teacher_tv);
            courseTv = (TextView) view.findViewById(R.id.leave_item_course_tv);
            contentTv = (TextView) view.findViewById(R.id.leave_item_content_tv);
            timeTv = (TextView) view.findViewById(R.id.leave_item_time_tv);
        }
    }
}
