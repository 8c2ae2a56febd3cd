/*
 * Binds a list of article maps to RecyclerView rows showing a thumbnail, title, author and
 * description, and opens ArticleActivity_ when a row is tapped. onCreateViewHolder inflates one
 * row per holder, and the ViewHolder caches its views. onBindViewHolder reads the map at the given
 * position to fill the views and, later, to build the launch intent.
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
import com.ralrolix.goodboy.ui.ArticleActivity_;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

public class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.ViewHolder> {
    private ItemClickCallBack clickCallBack;
    private LongItemClickCallBack longItemClickCallBack;
    protected boolean isScrolling = false;
    /**
     * The caller's list is held by reference. It must be non-null, and the caller must notify the
     * adapter after changing it.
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


    public ParentAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }



    @Override
    public ParentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parent_ilst_item, viewGroup, false);
        return new ParentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ParentAdapter.ViewHolder holder, final int position) {
        // The thumb value is used as the image URI unchanged, and a missing key becomes the text
        // "null".
        holder.storyImage.setImageURI(Uri.parse(list.get(position).get("thumb") + ""));
        holder.titleTv.setText(list.get(position).get("title") + "");
        holder.nameTv.setText(list.get(position).get("author") + "");
        holder.contentTv.setText(list.get(position).get("description") + "");


        // The handler reads the list again at tap time using the position captured at bind time,
        // so the extras come from whatever entry sits at that index then.
        holder.listLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends article_id, description, title and share_url as text extras under
                // articleId, desc, content and web_url, so the title travels under the key
                // content.
                context.startActivity(ArticleActivity_.intent(context)
                        .extra("articleId", list.get(position).get("article_id")+"")
                        .extra("desc", list.get(position).get("description")+"")
                        .extra("content", list.get(position).get("title")+"")
                        .extra("web_url",list.get(position).get("share_url")+"")
                        .get());
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default behaviour reruns the full bind, so payloads are not used.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Row count follows the list's current size, so the list must be non-null.
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        SimpleDraweeView storyImage;
        LinearLayout listLl;
        TextView titleTv;
        TextView nameTv;
        TextView contentTv;

        public ViewHolder(View view) {
            super(view);
            // AutoLayout rescales the row before its children are looked up.
            AutoUtils.autoSize(itemView);

            storyImage = (SimpleDraweeView) view.findViewById(R.id.story_item_image);
            titleTv = (TextView) view.findViewById(R.id.story_title_tv);
            nameTv = (TextView) view.findViewById(R.id.story_name_tv);
            contentTv = (TextView) view.findViewById(R.id.story_content_tv);
            listLl = (LinearLayout) view.findViewById(R.id.story_list_ll);

        }
    }
}
