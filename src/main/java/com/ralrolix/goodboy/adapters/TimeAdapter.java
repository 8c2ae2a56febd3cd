package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Weekly teaching-time grid over the caller's list of flags: three cells per weekday (morning,
 * afternoon, evening), 1 = open. The caller toggles a flag and calls notifyDataSetChanged.
 */
public class TimeAdapter extends SharedListAdapter<Double> {
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] SLOTS = {"上午", "下午", "晚上"};
    public TimeAdapter(List<Double> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_time, parent, false);
            AutoUtils.autoSize(convertView);
            holder = new ViewHolder();
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cell i belongs to weekday i/3 and slot i%3, the order the caller saves them in.
        holder.timeTv.setText(WEEKDAYS[position / 3 % 7] + SLOTS[position % 3]);
        if (list.get(position) == 1) {
            holder.timeTv.setBackgroundColor(0xff40db25);
            holder.timeTv.setTextColor(0xfffffffe);
        } else {
            holder.timeTv.setBackgroundColor(0xfff2f2f2);
            holder.timeTv.setTextColor(0xff999999);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView timeTv;
    }
}
