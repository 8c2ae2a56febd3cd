/*
 * Shows a picture, name and signature for each person and opens that person's page on a tap
 * anywhere on the row. FansAdapter subclasses it without changes, so both lists share this layout,
 * binding and tap handling.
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
import com.ralrolix.goodboy.ui.LookPersionActivity_;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * People (maps keyed by "user_id", "head_pic", "name" and "signature"): the user's fans here, the
 * people the user follows in FansAdapter. A tap opens that person's page. The adapter keeps its own list.
 */
public class MyFollowAdapter extends OwnListAdapter<MyFollowAdapter.ViewHolder> {

    public MyFollowAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public MyFollowAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_follow, viewGroup, false);
        return new MyFollowAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyFollowAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        // A missing head_pic still yields an address: the text "null" followed by the suffix.
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("name") + "");
        // A missing signature shows as the text "null".
        holder.signTv.setText(map.get("signature") + "");
        // The listener is replaced on every bind, so a reused row opens the page of the person it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userId is passed as a string; a map with no user_id passes "null".
                context.startActivity(LookPersionActivity_.intent(context).extra("userId", map.get("user_id") + "").get());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView signTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.my_follow_head_image);
            nameTv = (TextView) view.findViewById(R.id.my_follow_name_tv);
            signTv = (TextView) view.findViewById(R.id.my_follow_sign_tv);
        }
    }
}
