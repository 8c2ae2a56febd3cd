/*
 * Shows one row per lesson of the teacher's day: picture, student name, course and lesson number,
 * start hour and a start button. The list is held by reference, so rows follow whatever list was
 * last passed in. getGroupTitle gives GroupItemDecoration a day label for each position, taken
 * from the same maps. The start button builds a two-entry map and posts it on the default
 * EventBus; nothing here starts the class itself.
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
import com.ralrolix.goodboy.group.GroupItemDecoration;
import com.zhy.autolayout.utils.AutoUtils;

import org.simple.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The teacher's lessons of the chosen day (maps keyed by "student_head_pic", "sname",
 * "course_name", "order", "stime", "roomid" and "id"). It shows the caller's list; resetData points
 * it at a list again. Rows are grouped under their day ("month", "day", "weekday_text"). "开始上课"
 * posts the lesson's roomid and id under the "maps" tag; the schedule screen starts the class.
 */
public class TeacherCourseAdapter extends RecyclerView.Adapter<TeacherCourseAdapter.ViewHolder> implements GroupItemDecoration.GroupTitleAdapter {
    private List<Map<String, Object>> list;
    private Context context;

    public TeacherCourseAdapter(Context context, List<Map<String, Object>> datas) {
        this.context = context;
        list = datas;
    }

    /**
     * The list is not copied, so later changes to the caller's list show only after another notify
     * call. datas must not be null, since getItemCount reads its size.
     */
    public void resetData(List<Map<String, Object>> datas) {
        list = datas;
        notifyDataSetChanged();
    }

    @Override
    public String getGroupTitle(int position) {
        // Example: month 5, day 12 and weekday_text 周三 give "5月12日    周三". position must be a
        // valid row index.
        Map<String, Object> map = list.get(position);
        return map.get("month") + "月" + map.get("day") + "日    " + map.get("weekday_text");
    }

    @Override
    public TeacherCourseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teacher_course, viewGroup, false);
        return new TeacherCourseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeacherCourseAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("student_head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("sname") + "");
        // Course name and lesson number share one line: course_name 钢琴 and order 3 give "钢琴
        // 第3节课".
        holder.courseTv.setText(map.get("course_name") + "    第" + map.get("order") + "节课");
        holder.timeTv.setText(map.get("stime") + ":00");
        holder.startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only roomid and id are copied into a new map, as the objects the row map holds.
                // The receiver never sees or changes the row itself.
                Map<String, Object> room = new HashMap<>();
                room.put("roomid", map.get("roomid"));
                room.put("id", map.get("id"));
                EventBus.getDefault().post(room, "maps");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView courseTv;
        TextView timeTv;
        TextView startTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.teacher_course_head_image);
            nameTv = (TextView) view.findViewById(R.id.teacher_course_name_tv);
            courseTv = (TextView) view.findViewById(R.id.teacher_course_course_tv);
            timeTv = (TextView) view.findViewById(R.id.teacher_course_time_tv);
            startTv = (TextView) view.findViewById(R.id.teacher_course_start_tv);
        }
    }
}
