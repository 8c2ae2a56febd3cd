/*
 * Fills RecyclerView rows from story maps with a cover image, play count, indented summary, title,
 * duration and a not-bought marker. Row taps are reported by position to the ItemClickCallBack.
 * Views are inflated and cached per holder, and each bind reads the map at its position.
 * Navigation is left to the caller through the callback.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {
    private ItemClickCallBack clickCallBack;
    private LongItemClickCallBack longItemClickCallBack;
    protected boolean isScrolling = false;
    /**
     * Shared with the caller and must be non-null. Every entry must carry an is_ok value that
     * Double.parseDouble accepts, or binding throws.
     */
    public List<Map<String, Object>> list = null;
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


    public StoryAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }



    @Override
    public StoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.story_list_item, viewGroup, false);
        return new StoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoryAdapter.ViewHolder holder, final int position) {
        // The cover URL is index_img with a fixed query suffix appended.
        holder.storyImage.setImageURI(Uri.parse(list.get(position).get("index_img") + "?imageView2/2/w/200"));
        holder.clickTv.setText(list.get(position).get("pv") + "");
        // Four leading spaces indent the first line of the summary.
        holder.contentTv.setText("    "+list.get(position).get("content") + "");
        holder.titleTv.setText(list.get(position).get("title") + "");
        holder.timeTv.setText(list.get(position).get("duration") + "");
        // is_ok == 0 marks a story that has not been bought
        if (Double.parseDouble(list.get(position).get("is_ok") + "") == 0 )
            holder.notBuyImage.setVisibility(View.VISIBLE);
        else
            holder.notBuyImage.setVisibility(View.GONE);

        // setClickCallBack must be called before any row can be tapped, because this handler calls
        // the callback without a check. The position is the one captured at bind time, so rows
        // must be rebound after the list changes.
        holder.storyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCallBack.onItemClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default implementation reruns the full bind, so payload-only updates redraw the
        // whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Count follows the list's current size, so a caller that adds entries must notify the
        // adapter for the new rows to appear.
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        LinearLayout storyLl;
        SimpleDraweeView storyImage;
        ImageView notBuyImage;
        TextView clickTv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        public ViewHolder(View view) {
            super(view);
            // AutoLayout rescales the inflated row before its children are looked up by id.
            AutoUtils.autoSize(itemView);

            storyLl = (LinearLayout) view.findViewById(R.id.story_list_item_ll);
            storyImage = (SimpleDraweeView) view.findViewById(R.id.story_item_image);
            notBuyImage = (ImageView) view.findViewById(R.id.story_not_buy_image);
            clickTv = (TextView) view.findViewById(R.id.story_list_click_tv);
            titleTv = (TextView) view.findViewById(R.id.story_list_title_tv);
            contentTv = (TextView) view.findViewById(R.id.story_list_content_tv);
            timeTv = (TextView) view.findViewById(R.id.story_list_time_tv);

        }
    }
}
