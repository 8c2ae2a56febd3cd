/*
 * Shows one order per row: picture, course, teacher and student names, lesson counts, fee and
 * time. Taps on the top section go to the host's listener, which is looked up at tap time. The
 * listener may therefore be set before or after rows are bound, and without one, taps are ignored.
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
 * Orders (maps keyed by "head_pic", "course_name", "realname", "sname", "number", "number_done",
 * "order_fee" and "add_time"). Tapping a row's top part hands its map to the OnTopClickListener.
 * The adapter keeps its own list.
 */
public class OrderAdapter extends OwnListAdapter<OrderAdapter.ViewHolder> {
    /**
     * Stays null until setOnTopClickListener is called.
     */
    private OnTopClickListener onTopClickListener;

    public interface OnTopClickListener {
        void onTopClick(Map<String, Object> entity);
    }

    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
    }

    public OrderAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false);
        return new OrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.courseTv.setText(map.get("course_name") + "");
        // For teacher A and student B this reads "老师：A    学员：B".
        holder.nameTv.setText("老师：" + map.get("realname") + "    学员：" + map.get("sname"));
        // For number 20 and number_done 5 this reads "共20课时    已上5课时"; counts that arrive as
        // doubles print as 20.0.
        holder.numberTv.setText("共" + map.get("number") + "课时    已上" + map.get("number_done") + "课时");
        // The fee is shown as received after "¥ ", with no rounding or formatting.
        holder.feeTv.setText("¥ " + map.get("order_fee"));
        holder.timeTv.setText(map.get("add_time") + "");
        // Only the top section takes taps, not the rest of the row. Each bind replaces the
        // listener, so the map passed is the one of the row now shown.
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
        SimpleDraweeView headImage;
        TextView courseTv;
        TextView nameTv;
        TextView numberTv;
        TextView feeTv;
        TextView timeTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            topLl = (LinearLayout) view.findViewById(R.id.order_item_top_ll);
            headImage = (SimpleDraweeView) view.findViewById(R.id.order_item_head_image);
            courseTv = (TextView) view.findViewById(R.id.order_item_course_tv);
            nameTv = (TextView) view.findViewById(R.id.order_item_name_tv);
            numberTv = (TextView) view.findViewById(R.id.order_item_number_tv);
            feeTv = (TextView) view.findViewById(R.id.order_item_fee_tv);
            timeTv = (TextView) view.findViewById(R.id.order_item_time_tv);
        }
    }
}
