/*
 * Shows one upcoming lesson per row and leaves the join to whoever subscribes to the "maps" tag,
 * so the adapter needs no reference to its host. Only the start button reacts to taps; the rest of
 * the row does not.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.simple.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The student's upcoming lessons (maps keyed by "head_pic", "realname", "order", "month", "day",
 * "weekday_text", "stime", "roomid" and "id"). "进入课堂" posts the lesson's roomid and id under
 * the "maps" tag; the hosting fragment joins the class. The adapter keeps its own list.
 */
public class CourseNotAdapter extends OwnListAdapter<CourseNotAdapter.ViewHolder> {

    public CourseNotAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public CourseNotAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_not, viewGroup, false);
        return new CourseNotAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CourseNotAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        // Picture, name, lesson number and time are built the same way as in
        // CourseCompleteAdapter's rows; for order 3 the number reads "第3节课".
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("realname") + "");
        holder.orderTv.setText("第" + map.get("order") + "节课");
        holder.timeTv.setText(map.get("month") + "月" + map.get("day") + "日    " + map.get("weekday_text") + "    " + map.get("stime") + ":00");
        holder.startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new map is built on every tap with only the two keys the subscriber needs; a
                // missing roomid or id is put as null, which HashMap accepts.
                Map<String, Object> room = new HashMap<>();
                room.put("roomid", map.get("roomid"));
                room.put("id", map.get("id"));
                // Delivered only to subscribers registered on the default bus under the "maps"
                // tag; if none is registered, nothing receives the tap.
                EventBus.getDefault().post(room, "maps");
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView orderTv;
        TextView timeTv;
        TextView startTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.course_not_head_image);
            nameTv = (TextView) view.findViewById(R.id.course_not_name_tv);
            orderTv = (TextView) view.findViewById(R.id.course_not_order_tv);
            timeTv = (TextView) view.findViewById(R.id.course_not_time_tv);
            startTv = (TextView) view.findViewById(R.id.course_not_start_tv);
        }
    }
}
