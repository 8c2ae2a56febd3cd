/*
 * Shows one finished lesson per row and decides at bind time which of two screens a tap opens.
 * Both screens get the same four string extras from the same map: id as orderId, order, head_pic
 * as imageUrl and realname as teacherName. The rated state is worked out once per bind and
 * captured with the map by the click listener. A later change to the map therefore does not change
 * the row until it is bound again.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.ui.CommendActivity_;
import com.ralrolix.goodboy.ui.LookCommendActivity_;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * The student's finished lessons (maps keyed by "head_pic", "realname", "order", "month", "day",
 * "weekday_text", "stime", "id" and "rank3"). A lesson already rated (rank3 set and not 0) opens
 * its evaluation; any other opens the rating screen. The adapter keeps its own list.
 */
public class CourseCompleteAdapter extends OwnListAdapter<CourseCompleteAdapter.ViewHolder> {

    public CourseCompleteAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public CourseCompleteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_complete, viewGroup, false);
        return new CourseCompleteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CourseCompleteAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        // The query suffix is appended to whatever head_pic holds; a missing picture becomes the
        // text "null" followed by the suffix.
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("realname") + "");
        holder.orderTv.setText("第" + map.get("order") + "节课");
        // For month 3, day 5, weekday_text 周二 and stime 14 this reads "3月5日    周二    14:00"; ":00"
        // is appended, so stime is expected to hold a whole hour.
        holder.timeTv.setText(map.get("month") + "月" + map.get("day") + "日    " + map.get("weekday_text") + "    " + map.get("stime") + ":00");
        final String rank = map.get("rank3") + "";
        // Rated the way CourseDetailActivity reads it: rank3 present and not 0.
        final boolean commended = !TextUtils.isEmpty(rank) && !rank.equals("null") && Double.parseDouble(rank) != 0;
        holder.commendTv.setText(commended ? "查看评价" : "去评价");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commended) {
                    context.startActivity(LookCommendActivity_.intent(context)
                            .extra("orderId", map.get("id") + "")
                            .extra("order", map.get("order") + "")
                            .extra("imageUrl", map.get("head_pic") + "")
                            .extra("teacherName", map.get("realname") + "")
                            .get());
                } else {
                    context.startActivity(CommendActivity_.intent(context)
                            .extra("orderId", map.get("id") + "")
                            .extra("order", map.get("order") + "")
                            .extra("imageUrl", map.get("head_pic") + "")
                            .extra("teacherName", map.get("realname") + "")
                            .get());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView orderTv;
        TextView timeTv;
        TextView commendTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.course_complete_head_image);
            nameTv = (TextView) view.findViewById(R.id.course_complete_name_tv);
            orderTv = (TextView) view.findViewById(R.id.course_complete_order_tv);
            timeTv = (TextView) view.findViewById(R.id.course_complete_time_tv);
            commendTv = (TextView) view.findViewById(R.id.course_complete_commend_tv);
        }
    }
}
