package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Label grid cells over the caller's list (maps keyed by "name" and "is_select"). The caller
 * toggles "is_select" in place and calls notifyDataSetChanged; a selected label is drawn filled.
 */
public class CharacterAdapter extends SharedListAdapter<Map<String, Object>> {
    public CharacterAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_character, parent, false);
            AutoUtils.autoSize(convertView);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.character_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).get("name") + "");
        // is_select may be "1", "1.0" or a number, so it is compared after parsing.
        if (Double.parseDouble(list.get(position).get("is_select") + "") == 1) {
            holder.nameTv.setBackgroundColor(0xff9ee9f1);
            holder.nameTv.setTextColor(0xfffffffe);
        } else {
            holder.nameTv.setBackgroundColor(0xfff2f2f2);
            holder.nameTv.setTextColor(0xff2d2d2d);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv;
    }
}
