/*
 * Binds one user's posts into a compact row that shows at most one piece of media: a video frame
 * when type is 3, otherwise the first picture. It also shows the date, content, and like and
 * comment counts. It reads the same map keys as FengcaiAdapter and uses the same scaling, height
 * and sizing steps. Tapping the body opens the detail screen, and a long press is passed to the
 * callback set with setLongItemClickCallBack. The list and context given to the constructor are
 * held by reference and used on every bind.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.ui.FengcaiDetailActivity_;
import com.ralrolix.goodboy.utils.FrescoUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FengcaiPersonAdapter extends RecyclerView.Adapter<FengcaiPersonAdapter.ViewHolder> {
    private ItemClickCallBack clickCallBack;
    /**
     * Optional: while it is null, a long press is still consumed and nothing else happens.
     */
    private LongItemClickCallBack longItemClickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setLongItemClickCallBack(LongItemClickCallBack longItemClickCallBack) {
        this.longItemClickCallBack = longItemClickCallBack;
    }

    /**
     * Read by index on every bind and click. It must not be null, because getItemCount calls
     * size() on it.
     */
    public List<Map<String, Object>> list = null;
    protected boolean isScrolling = false;
    /**
     * Used to start the detail activity, build hierarchies and reach the window manager, so it
     * must be able to start activities.
     */
    private Context context;

    public FengcaiPersonAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.person_fengcai_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The view held as userNameTv shows friend_date, not a name, in this row.
        viewHolder.userNameTv.setText(""+list.get(position).get("friend_date"));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Integer arithmetic before widening: a 1920-pixel-high display gives 1920 * 400 / 1334 =
        // 575, stored as 575.0 and passed to FrescoUtils.
        double height = wm.getDefaultDisplay().getHeight() * 400 / 1334;
        // type must be present and numeric, since parseDouble throws on the text null. The value 3
        // selects the video frame and play icon.
        if (Double.parseDouble(""+list.get(position).get("type"))==3){
            viewHolder.playImage.setVisibility(View.VISIBLE);

            // A fresh FIT_START hierarchy is set on every bind, so a recycled view always scales
            // the same way.
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            viewHolder.onePicHead.setHierarchy(hierarchy);
            // Only an empty-string video_url hides the media. A missing key becomes the text null
            // and is treated as present.
            if (!TextUtils.isEmpty(""+list.get(position).get("video_url"))){
                FrescoUtils.setControllerListener(viewHolder.onePicHead,
                        list.get(position).get("video_url")+"?vframe/jpg/offset/1", height);
                viewHolder.onePicLl.setVisibility(View.VISIBLE);
            }else{
                viewHolder.onePicLl.setVisibility(View.GONE);
            }
        } else{
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            viewHolder.onePicHead.setHierarchy(hierarchy);
            // The play icon is hidden explicitly, because a recycled view may have shown it for a
            // video post.
            viewHolder.playImage.setVisibility(View.GONE);
            // Only i1 is read here, so a post with several pictures shows just its first one.
            if (!TextUtils.isEmpty(""+list.get(position).get("i1"))){
                FrescoUtils.setControllerListener(viewHolder.onePicHead,
                        list.get(position).get("i1")+"?imageView2/2/w/500", height);
                viewHolder.onePicLl.setVisibility(View.VISIBLE);
            }else{
                viewHolder.onePicLl.setVisibility(View.GONE);
            }
        }
        viewHolder.circleContentTv.setText(""+list.get(position).get("content"));
        // is_upvote equal to 0 picks the not-liked icon, and any other number picks the liked one.
        // It must be numeric.
        if (Double.parseDouble(""+list.get(position).get("is_upvote"))==0){
            viewHolder.likeImage.setImageResource(R.mipmap.fengcai_not_zan);
        }else{
            viewHolder.likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
        }
        List<Map<String,Object>> commendList=null;
        if (list.get(position).get("comments")!=null){
             commendList =(List<Map<String,Object>>) list.get(position).get("comments");
        }else{
            commendList = new ArrayList<>();
        }
        // The counts are shown as given, and a missing key shows as the text null.
        viewHolder.likeTv.setText(""+list.get(position).get("upvote"));
        viewHolder.commendNumberTv.setText(""+list.get(position).get("comment_count"));


        // Opens the detail screen, passing the row's id as the fengcaiId extra.
        viewHolder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(FengcaiDetailActivity_.intent(context).extra("fengcaiId",""+list.get(position).get("id")).get());
            }
        });

        viewHolder.contentRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longItemClickCallBack!=null){
                    longItemClickCallBack.onLongClick(position);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

    }

    /**
     * Payloads are ignored: the default implementation calls the two-argument onBindViewHolder, so
     * each partial update is a full rebind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so callers must notify the adapter after changing it.
        return list.size();
    }

    /**
     * Holds the views found once per inflated person_fengcai_list_item row. Every id looked up
     * must exist in that layout, or its field stays null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView onePicHead;
        TextView userNameTv,likeTv,commendNumberTv,circleContentTv;
        RelativeLayout onePicLl,contentRl;
        LinearLayout commendHeadLl;
        ImageView playImage,likeImage;
        public ViewHolder(View v) {
            super(v);
            // AutoLayout sizing is applied to the row before its children are looked up.
            AutoUtils.autoSize(itemView);
            userNameTv = (TextView) v.findViewById(R.id.study_name_tv);
            onePicLl = (RelativeLayout) v.findViewById(R.id.study_onepic_ll);
            onePicHead=(SimpleDraweeView) v.findViewById(R.id.study_onepic_image);
            playImage=(ImageView) v.findViewById(R.id.fengcai_play);
            circleContentTv = (TextView) v.findViewById(R.id.study_circle_content);
            likeImage = (ImageView) v.findViewById(R.id.study_like_image);
            likeTv=(TextView) v.findViewById(R.id.study_like_tv);
            commendNumberTv = (TextView) v.findViewById(R.id.study_commend_number_tv);
            contentRl=(RelativeLayout) v.findViewById(R.id.study_circle_Rl);


        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    public interface LongItemClickCallBack{
        /**
         * Receives the position captured when the long-pressed row was bound.
         */
        void onLongClick(int position);
    }
}
