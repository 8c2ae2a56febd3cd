/*
 * Turns each teacher map into a row: picture, name, a line with teaching years and lessons taught,
 * speciality, and a star image. The star image is picked from six drawables by the rounded rating.
 * A row tap starts TeacherDetailActivity_ with the teacher's user_id as the "teacherId" extra.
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
import com.ralrolix.goodboy.ui.TeacherDetailActivity_;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;
import java.util.Map;

/**
 * Teacher rows (maps keyed by "user_id", "head_pic", "name", "star", "years", "teached" and
 * "speciality"). A tap opens the teacher's page. The adapter keeps its own list.
 */
public class TeacherListAdapter extends OwnListAdapter<TeacherListAdapter.ViewHolder> {
    /**
     * Indexed by whole star count 0 to 5; the bind step clamps into this range before indexing.
     */
    private static final int[] STARS = {R.mipmap.teacher_star0, R.mipmap.teacher_star1, R.mipmap.teacher_star2,
            R.mipmap.teacher_star3, R.mipmap.teacher_star4, R.mipmap.teacher_star5};

    public TeacherListAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }

    @Override
    public TeacherListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_teacher_list, viewGroup, false);
        return new TeacherListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TeacherListAdapter.ViewHolder holder, final int position) {
        final Map<String, Object> map = list.get(position);
        holder.headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        holder.nameTv.setText(map.get("name") + "");
        // Example: years 6 and teached 120 give "教龄6年|已授120节课".
        holder.yearTv.setText("教龄" + map.get("years") + "年|已授" + map.get("teached") + "节课");
        holder.specialTv.setText(map.get("speciality") + "");
        // The star image is the rating rounded to the nearest whole step, as on the teacher's page.
        int star = 0;
        // A missing key or a null value becomes the text "null", and an empty value stays "", so
        // both leave star at 0. Any other value must parse as a number.
        if (!TextUtils.isEmpty(map.get("star") + "") && !(map.get("star") + "").equals("null")) {
            star = (int) Math.round(Double.parseDouble(map.get("star") + ""));
        }
        // Math.round rounds halves up, so "3.5" becomes 4 and "4.4" becomes 4. Clamping makes "7"
        // show five stars and "-2" show zero.
        holder.starImage.setImageResource(STARS[Math.max(0, Math.min(5, star))]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing user_id reaches the detail screen as the text "null".
                context.startActivity(TeacherDetailActivity_.intent(context).extra("teacherId", map.get("user_id") + "").get());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headImage;
        TextView nameTv;
        ImageView starImage;
        TextView yearTv;
        TextView specialTv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            headImage = (SimpleDraweeView) view.findViewById(R.id.teacher_list_head_image);
            nameTv = (TextView) view.findViewById(R.id.teacher_list_name_tv);
            starImage = (ImageView) view.findViewById(R.id.teacher_list_star_image);
            yearTv = (TextView) view.findViewById(R.id.teacher_list_year_tv);
            specialTv = (TextView) view.findViewById(R.id.teacher_list_special_tv);
        }
    }
}
