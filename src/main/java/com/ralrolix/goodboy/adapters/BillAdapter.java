/*
 * Binds each bill map's three values as plain text and handles no taps; rows are made from
 * item_bill and reused by RecyclerView, and only the text is replaced on bind.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Bill rows (maps keyed by "title", "add_time" and "money") bound to item_bill. The adapter keeps
 * its own list: the caller fills its list and this one side by side through clear() and addAll().
 */
public class BillAdapter extends OwnListAdapter<BillAdapter.ViewHolder> {

    public BillAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public BillAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bill, viewGroup, false);
        return new BillAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BillAdapter.ViewHolder holder, final int position) {
        // Values become text by concatenation, so a missing key shows "null" and a number such as
        // 12.5 shows "12.5".
        holder.titleTv.setText(list.get(position).get("title") + "");
        holder.timeTv.setText(list.get(position).get("add_time") + "");
        holder.moneyTv.setText(list.get(position).get("money") + "");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        TextView timeTv;
        TextView moneyTv;

        public ViewHolder(View view) {
            super(view);
            // Scaling runs once, when the holder is made for a freshly inflated row, not on every
            // bind; the three views are looked up here for the same reason.
            AutoUtils.autoSize(itemView);

            titleTv = (TextView) view.findViewById(R.id.bill_item_title_tv);
            timeTv = (TextView) view.findViewById(R.id.bill_item_time_tv);
            moneyTv = (TextView) view.findViewById(R.id.bill_item_money_tv);
        }
    }
}
