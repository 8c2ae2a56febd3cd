/*
 * Binds each handed-in homework map into an item_work_complete row. The row shows who and which
 * lesson, when the work was set, the task and the student's answer, plus an optional video
 * thumbnail and an optional comment block with one of five flower images. Each optional part is
 * shown or hidden on every bind, because recycled rows may still carry another row's state. A tap
 * on the top part goes to the single listener set through setOnTopClickListener, which is read
 * when the tap happens.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Handed-in homework (maps keyed by "head_pic", "realname", "order", "course_name",
 * "arrange_month", "arrange_day", "work", "work_content", "video_url", "rank", "comment_content"
 * and "eva_time"). The teacher's comment shows once "rank" is set and not 0. Tapping a row's top
 * part hands its map to the OnTopClickListener, when one is set. The adapter keeps its own list.
 */
public class WorkCompleteAdapter extends OwnListAdapter<WorkCompleteAdapter.ViewHolder> {
    /**
     * Flower images for ranks 1 to 5, held at index rank minus one.
     */
    private static final int[] FLOWERS = {R.mipmap.work_commend_flower1, R.mipmap.work_commend_flower2,
            R.mipmap.work_commend_flower3, R.mipmap.work_commend_flower4, R.mipmap.work_commend_flower5};
    private OnTopClickListener onTopClickListener;

    public interface OnTopClickListener {
        void onTopClick(Map<String, Object> entity);
    }

    public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
        this.onTopClickListener = onTopClickListener;
    }

    public WorkCompleteAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public WorkCompleteAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_work_complete, viewGroup, false);
        return new WorkCompleteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WorkCompleteAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("realname") + "");
        holder.orderTv.setText("第" + map.get("order") + "节课    " + map.get("course_name"));
        // Example: arrange_month 5 and arrange_day 12 give "5月12日布置".
        holder.timeTv.setText(map.get("arrange_month") + "月" + map.get("arrange_day") + "日布置");
        holder.workTv.setText("作业：" + map.get("work"));
        holder.contentTv.setText(map.get("work_content") + "");
        String videoUrl = map.get("video_url") + "";
        // An absent or null value reads as "null" and an empty one as ""; both mean no video, and
        // either way the block is hidden.
        if (TextUtils.isEmpty(videoUrl) || videoUrl.equals("null")) {
            holder.videoRl.setVisibility(View.GONE);
        } else {
            holder.videoRl.setVisibility(View.VISIBLE);
            // The thumbnail URL is the video URL with a fixed suffix appended.
            holder.videoImage.setImageURI(Uri.parse(videoUrl + "?vframe/jpg/offset/1"));
        }
        String rank = map.get("rank") + "";
        // Rank must be numeric text whenever it is present. "0" or "0.0" hide the comment the same
        // way a missing rank does.
        if (!TextUtils.isEmpty(rank) && !rank.equals("null") && Double.parseDouble(rank) != 0) {
            holder.commendLl.setVisibility(View.VISIBLE);
            // The cast truncates, unlike the teacher list's rounding: "3.7" gives 3 and
            // FLOWERS[2], and "8" clamps to 5 and FLOWERS[4]. A negative rank such as "-2" still
            // shows the block and clamps to 1, FLOWERS[0].
            int flower = (int) Double.parseDouble(rank);
            holder.flowerImage.setImageResource(FLOWERS[Math.max(1, Math.min(5, flower)) - 1]);
            holder.commendTv.setText("点评：" + map.get("comment_content"));
            holder.evaTimeTv.setText(map.get("eva_time") + "");
        } else {
            holder.commendLl.setVisibility(View.GONE);
        }
        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still takes effect.
        holder.topLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The student's tab sets no listener, so the tap does nothing there.
                if (onTopClickListener != null) {
                    onTopClickListener.onTopClick(map);
                }
            }
        });
    }

    /**
     * Holds one row's views, looked up once, with the row's sizes adjusted by AutoUtils when the
     * holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout topLl;
        SimpleDraweeView headImage;
        TextView nameTv;
        TextView orderTv;
        TextView timeTv;
        TextView workTv;
        TextView contentTv;
        RelativeLayout videoRl;
        SimpleDraweeView videoImage;
        LinearLayout commendLl;
        ImageView flowerImage;
        TextView commendTv;
        TextView evaTimeTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            topLl = (LinearLayout) view.findViewById(R.id.work_complete_top_ll);
            headImage = (SimpleDraweeView) view.findViewById(R.id.work_complete_head_image);
            nameTv = (TextView) view.findViewById(R.id.work_complete_name_tv);
            orderTv = (TextView) view.findViewById(R.id.work_complete_order_tv);
            timeTv = (TextView) view.findViewById(R.id.work_complete_time_tv);
            workTv = (TextView) view.findViewById(R.id.work_complete_work_tv);
            contentTv = (TextView) view.findViewById(R.id.work_complete_content_tv);
            videoRl = (RelativeLayout) view.findViewById(R.id.work_complete_video_rl);
            videoImage = (SimpleDraweeView) view.findViewById(R.id.work_complete_video_image);
            commendLl = (LinearLayout) view.findViewById(R.id.work_complete_commend_ll);
            flowerImage = (ImageView) view.findViewById(R.id.work_complete_flower_image);
            commendTv = (TextView) view.findViewById(R.id.work_complete_commend_tv);
            evaTimeTv = (TextView) view.findViewById(R.id.work_complete_eva_time_tv);
        }
    }
}
