/*
 * Binds each unfinished-homework map into an item_work_not row showing who, which lesson, when the
 * work was set and the task. Taps on the row's top part go to the OnTopClickListener last set,
 * along with the row's own map, which is the same object held in the list. Without a listener the
 * tap is ignored.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Homework not yet done (maps keyed by "head_pic", "realname", "order", "course_name",
 * "arrange_month", "arrange_day" and "work"). Tapping a row's top part hands its map to the
 * OnTopClickListener, when one is set. The adapter keeps its own list.
 */
public class WorkNotAdapter extends OwnListAdapter<WorkNotAdapter.ViewHolder> {
    /**
     * Null until setOnTopClickListener is called; it may be replaced or cleared at any time.
     */
    private OnTopClickListener onTopClickListener;

    public interface OnTopClickListener {
        void onTopClick(Map<String, Object> entity);
    }

    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
    }

    public WorkNotAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public WorkNotAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_work_not, viewGroup, false);
        return new WorkNotAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WorkNotAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("realname") + "");
        // Example: order 3 and course_name 钢琴 give "第3节课    钢琴"; a missing course name shows as
        // "null".
        holder.orderTv.setText("第" + map.get("order") + "节课    " + map.get("course_name"));
        holder.timeTv.setText(map.get("arrange_month") + "月" + map.get("arrange_day") + "日布置");
        // The task follows a fixed "作业：" prefix, so a missing work value reads "作业：null".
        holder.workTv.setText("作业：" + map.get("work"));
        // Set anew on each bind, so the tap hands over the map of the row now shown.
        holder.topLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at tap time, so a listener set after the rows were bound still receives
                // taps.
                if (onTopClickListener != null) {
                    onTopClickListener.onTopClick(map);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout topLl;
        SimpleDraweeView headImage;
        TextView nameTv;
        TextView orderTv;
        TextView timeTv;
        TextView workTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            topLl = (LinearLayout) view.findViewById(R.id.work_not_top_ll);
            headImage = (SimpleDraweeView) view.findViewById(R.id.work_not_head_image);
            nameTv = (TextView) view.findViewById(R.id.work_not_name_tv);
            orderTv = (TextView) view.findViewById(R.id.work_not_order_tv);
            timeTv = (TextView) view.findViewById(R.id.work_not_time_tv);
            workTv = (TextView) view.findViewById(R.id.work_not_work_tv);
        }
    }
}
