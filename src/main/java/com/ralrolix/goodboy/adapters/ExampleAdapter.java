/*
 * Shows one review per row: reviewer picture, name, time, course, text, a star image picked from
 * the rounded rank1, and up to three attached pictures. Every view is set on each bind, visibility
 * included, because a reused holder still carries the previous row's state.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * A teacher's reviews (maps keyed by "head_pic", "name", "add_time", "course_name", "rank1",
 * "content" and "i1".."i3"). Pictures that are empty are hidden. The adapter keeps its own list.
 */
public class ExampleAdapter extends OwnListAdapter<ExampleAdapter.ViewHolder> {
    /**
     * Indexed by star count from 0 to 5; onBindViewHolder clamps the count into that range before
     * indexing.
     */
    private static final int[] STARS = {R.mipmap.teacher_star0, R.mipmap.teacher_star1, R.mipmap.teacher_star2,
            R.mipmap.teacher_star3, R.mipmap.teacher_star4, R.mipmap.teacher_star5};

    public ExampleAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public ExampleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_example, viewGroup, false);
        return new ExampleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExampleAdapter.ViewHolder holder, final int position) {
        Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("name") + "");
        holder.timeTv.setText(map.get("add_time") + "");
        holder.courseTv.setText(map.get("course_name") + "");
        holder.contentTv.setText(map.get("content") + "");
        // Starts at 0, so a missing or empty rank1 picks STARS[0].
        int star = 0;
        if (!TextUtils.isEmpty(map.get("rank1") + "") && !(map.get("rank1") + "").equals("null")) {
            // Rounds half up, so "3.6" and "3.5" both give 4; Math.round returns a long, hence the
            // cast. Text that is not a number makes parseDouble throw NumberFormatException.
            star = (int) Math.round(Double.parseDouble(map.get("rank1") + ""));
        }
        // Clamps so any number gives a valid index: 7 becomes 5 and -1 becomes 0.
        holder.starImage.setImageResource(STARS[Math.max(0, Math.min(5, star))]);
        // Concatenation turns a missing key into "null", which showPicture treats as no picture.
        showPicture(holder.image1, map.get("i1") + "");
        showPicture(holder.image2, map.get("i2") + "");
        showPicture(holder.image3, map.get("i3") + "");
    }

    /**
     * Hides the view for "" or "null" and otherwise shows it with the query suffix added; setting
     * VISIBLE in the else branch undoes a hide left on a reused holder.
     */
    private void showPicture(SimpleDraweeView image, String url) {
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(Uri.parse(url + "?imageView2/2/w/200"));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        TextView timeTv;
        TextView courseTv;
        ImageView starImage;
        TextView contentTv;
        SimpleDraweeView image1;
        SimpleDraweeView image2;
        SimpleDraweeView image3;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.example_head_image);
            nameTv = (TextView) view.findViewById(R.id.example_name_tv);
            timeTv = (TextView) view.findViewById(R.id.example_time_tv);
            courseTv = (TextView) view.findViewById(R.id.example_course_tv);
            starImage = (ImageView) view.findViewById(R.id.example_star_image);
            contentTv = (TextView) view.findViewById(R.id.example_content_tv);
            image1 = (SimpleDraweeView) view.findViewById(R.id.example_image1);
            image2 = (SimpleDraweeView) view.findViewById(R.id.example_image2);
            image3 = (SimpleDraweeView) view.findViewById(R.id.example_image3);
        }
    }
}
