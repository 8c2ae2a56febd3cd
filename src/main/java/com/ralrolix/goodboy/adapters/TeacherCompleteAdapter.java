/*
 * Binds each finished-lesson map into an inflated item_teacher_complete row: student picture,
 * name, lesson number and a date line. A tap on the row starts CourseDetailActivity_ with the
 * lesson's ids as string extras. Rows are read by position from the inherited list and context, so
 * the list must hold a map at every position the RecyclerView asks for.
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
import com.ralrolix.goodboy.ui.CourseDetailActivity_;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * A student's finished lessons, seen by the teacher (maps keyed by "student_head_pic", "sname",
 * "order", "month", "day", "weekday_text", "stime", "id", "head_pic" and "realname"). A tap opens
 * the lesson's detail, where the teacher assigns homework. The adapter keeps its own list.
 */
public class TeacherCompleteAdapter extends OwnListAdapter<TeacherCompleteAdapter.ViewHolder> {

    /**
     * The map list and context go to the parent class, and this adapter reads them back as list
     * and context.
     */
    public TeacherCompleteAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public TeacherCompleteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teacher_complete, viewGroup, false);
        return new TeacherCompleteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeacherCompleteAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        // Every value goes through string concatenation, so a missing key shows as the text
        // "null". A missing picture therefore gives a URL beginning "null?", and the fixed suffix
        // is added in every case.
        holder.headImage.setImageURI(Uri.parse(map.get("student_head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("sname") + "");
        holder.orderTv.setText("第" + map.get("order") + "节课");
        // Example: month 5, day 12, weekday_text 周三 and stime 14 give "5月12日    周三    14:00".
        holder.timeTv.setText(map.get("month") + "月" + map.get("day") + "日    " + map.get("weekday_text") + "    " + map.get("stime") + ":00");
        // The listener is replaced on every bind, so a recycled row opens the lesson it now shows
        // and not the one it was first built for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same four extras the teacher's homework tabs pass to this screen.
                context.startActivity(CourseDetailActivity_.intent(context)
                        .extra("orderId", map.get("id") + "")
                        .extra("imageUrl", map.get("head_pic") + "")
                        .extra("teacherName", map.get("realname") + "")
                        .extra("order", map.get("order") + "")
                        .get());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView orderTv;
        TextView timeTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.teacher_complete_head_image);
            nameTv = (TextView) view.findViewById(R.id.teacher_complete_name_tv);
            orderTv = (TextView) view.findViewById(R.id.teacher_complete_order_tv);
            timeTv = (TextView) view.findViewById(R.id.teacher_complete_time_tv);
        }
    }
}
