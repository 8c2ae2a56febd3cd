package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Course rows of the buy popup over the caller's list (maps keyed by "name", "price" and "flag").
 * Every row holds the chosen position under "flag"; the row at that position shows the tick.
 */
public class CourseAdapter extends SharedListAdapter<Map<String, Object>> {
    public CourseAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course, parent, false);
            AutoUtils.autoSize(convertView);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.course_item_name_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.course_item_price_tv);
            holder.chooseImage = (ImageView) convertView.findViewById(R.id.course_item_choose_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).get("name") + "");
        holder.priceTv.setText("¥ " + list.get(position).get("price"));
        // "flag" is the int position the caller stored, so it is compared through its text.
        if ((list.get(position).get("flag") + "").equals(position + "")) {
            holder.chooseImage.setImageResource(R.mipmap.choose_ok_gou);
        } else {
            holder.chooseImage.setImageResource(R.mipmap.choose_not_gou);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv;
        TextView priceTv;
        ImageView chooseImage;
    }
}
