/*
 * Binds comment maps, one per row, into a row showing an avatar, the name, the friend_date text
 * and the content. Each value is turned into text by string concatenation, so a missing key shows
 * as null.
 */
package com.ralrolix.goodboy.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

public class FengcaiCommendAdapter extends RecyclerView.Adapter<FengcaiCommendAdapter.ViewHolder> {
    /**
     * Read by index on every bind. It must not be null, because getItemCount calls size() on it.
     */
    public List<Map<String, Object>> list = null;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    private ItemClickCallBack clickCallBack;

    public FengcaiCommendAdapter(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fengcai_commend_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // A fixed suffix is appended to head_pic before parsing, so a missing key yields the text
        // null plus that suffix.
        viewHolder.headImage.setImageURI(Uri.parse(list.get(position).get("head_pic")+"?imageView2/2/w/200"));
        viewHolder.timeTv.setText(""+list.get(position).get("friend_date"));
        viewHolder.contentTv.setText(""+list.get(position).get("content"));
        viewHolder.nameTv.setText(""+list.get(position).get("name"));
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView headImage;
        TextView nameTv,timeTv,contentTv;

        public ViewHolder(View v) {
            super(v);
            // AutoLayout sizing is applied to the row before the four views are looked up.
            AutoUtils.autoSize(itemView);
            headImage = (SimpleDraweeView) v.findViewById(R.id.fengcai_commend_head_image);
            nameTv = (TextView) v.findViewById(R.id.fengcai_commend_name_tv);
            timeTv = (TextView) v.findViewById(R.id.fengcai_commend_time_tv);
            contentTv=(TextView) v.findViewById(R.id.fengcai_commend_content_tv);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int p);
    }
}
