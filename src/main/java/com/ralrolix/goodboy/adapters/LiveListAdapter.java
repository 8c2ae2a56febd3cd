/*
 * Supplies a RecyclerView with rows for live items, where each item is a map from string keys to
 * values. onCreateViewHolder inflates the row layout, and the ViewHolder finds its child views
 * once. onBindViewHolder then fills the thumbnail, title and teacher name from the map at that
 * position and forwards row taps to the callback given to setClickCallBack. The list is held by
 * reference, so a caller that changes it must notify the adapter before the new size and content
 * appear.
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

public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.ViewHolder> {
    /**
     * Shared with the caller rather than copied, and it must be non-null because getItemCount and
     * binding read it directly.
     */
    public List<Map<String, Object>> list = null;
    private ItemClickCallBack clickCallBack;
    private LongItemClickCallBack longItemClickCallBack;
    protected boolean isScrolling = false;
    private Context context;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setLongItemClickCallBack(LongItemClickCallBack longItemClickCallBack) {
        this.longItemClickCallBack = longItemClickCallBack;
    }


    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    public interface LongItemClickCallBack {
        void onLongClick(int p);
    }


    public LiveListAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }



    @Override
    public LiveListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_list_item, viewGroup, false);
        return new LiveListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LiveListAdapter.ViewHolder holder, final int position) {
        // The listener captures the position passed at bind time, so rows must be rebound after
        // the list changes or taps report the old index. A tap with no callback set does nothing.
        holder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null)
                    clickCallBack.onItemClick(position);
            }
        });
        // Builds the thumbnail URL by appending a fixed query suffix to the stored playback_url
        // value.
        holder.liveImage.setImageURI(Uri.parse(list.get(position).get("playback_url") + "?vframe/jpg/offset/1/w/320/h/480"));
        // Appending "" turns any value into text, so a missing key shows as "null".
        holder.titleTv.setText(list.get(position).get("title") + "");
        holder.userTv.setText(list.get(position).get("teacher_name") + "");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default super implementation calls the two-argument bind, so payloads are ignored
        // and each partial update redraws the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        LinearLayout contentRl;
        SimpleDraweeView liveImage;
        TextView titleTv;
        TextView userTv;

        public ViewHolder(View view) {
            super(view);
            // AutoLayout rescales the inflated row to the screen before the child views are looked
            // up.
            AutoUtils.autoSize(itemView);

            contentRl = (LinearLayout) view.findViewById(R.id.content);
            liveImage = (SimpleDraweeView) view.findViewById(R.id.story_item_image);
            titleTv = (TextView) view.findViewById(R.id.live_title_tv);
            userTv = (TextView) view.findViewById(R.id.live_teacher_tv);
        }
    }
}
