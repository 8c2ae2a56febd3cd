/*
 * Binds a feed of posts, one map per row, into a card showing the author's avatar and name, a
 * single preview image, the text, the like state and count, and the comment count. Each bind reads
 * the row's map directly and attaches listeners that capture the bind-time position, which they
 * use to index list again when tapped. Taps open the author's profile (only with a stored user
 * id), share a link, or open the post's detail screen. A long press goes to the optional
 * LongItemClickCallBack, and the owner of a post gets a delete button that asks for confirmation
 * before calling the server.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.ui.FengcaiDetailActivity_;
import com.ralrolix.goodboy.ui.LookPersionActivity_;
import com.ralrolix.goodboy.utils.FrescoUtils;
import com.ralrolix.goodboy.utils.ShareUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyAdapter extends RecyclerView.Adapter<StudyAdapter.ViewHolder> {
    private Context context;


    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    private ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public interface LongItemClickCallBack {
        void onLongClick(int p);
    }

    private LongItemClickCallBack longItemClickCallBack;

    public void setLongItemClickCallBack(LongItemClickCallBack longItemClickCallBack) {
        this.longItemClickCallBack = longItemClickCallBack;
    }

    /**
     * One map per post; values become text through + "", and type and is_upvote must parse as
     * numbers.
     */
    public List<Map<String, Object>> list = null;// 数据集

    private ArrayList<String> pictures;

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes show up after
     * a notify call.
     */
    public StudyAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    protected boolean isScrolling = false;

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }

    @Override
    public StudyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_circle_list, parent, false);
        return new StudyAdapter.ViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(final StudyAdapter.ViewHolder holder, final int position) {
         // Loads head_pic with a fixed query suffix appended to its URL.
         holder.userHeadImage.setImageURI(Uri.parse(list.get(position).get("head_pic") + "?imageView2/2/w/200"));
        holder.userHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing a profile needs a stored user id; otherwise only a toast shows.
                if (!TextUtils.isEmpty(App.getUserid())) {
                    context.startActivity(LookPersionActivity_.intent(context).extra("userId", list.get(position).get("user_id") + "").get());
                } else {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the post's content as text, with a link built from its id.
                ShareUtil.getInstance().shareUrl(context, "宝贝道风采展示", list.get(position).get("content")+"", "http://www.kidsshow.example/index.php/mobile/baby/fengcai?tid=" + list.get(position).get("id"));
            }
        });
        holder.userNameTv.setText(list.get(position).get("name") + "");


        // The preview height scales 400 units of a 1334-unit-tall layout to the screen height. The
        // product is computed in int before widening, e.g. height 1920 gives 768000 / 1334 = 575,
        // then 575.0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        double pictureHeight = height * 400 / 1334;
        // type is parsed as a double so both "3" and "3.0" match. Type 3 is a video, shown with
        // the play icon and a frame taken from video_url through a query suffix; any other type
        // shows image i1. A non-numeric type throws NumberFormatException.
        if (Double.parseDouble(list.get(position).get("type") + "") == 3) {
            holder.playImage.setVisibility(View.VISIBLE);
            // Each bind builds a fresh hierarchy with FIT_START scaling, so the preview fits the
            // view and is aligned to its start.
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.onePicHead.setHierarchy(hierarchy);
            // The preview block is hidden when the URL text is empty, so no space is left for it.
            if (!TextUtils.isEmpty(list.get(position).get("video_url") + "")) {
                FrescoUtils.setControllerListener(holder.onePicHead, list.get(position).get("video_url") + "?vframe/jpg/offset/1", pictureHeight);
                holder.onePicLl.setVisibility(View.VISIBLE);
            } else {
                holder.onePicLl.setVisibility(View.GONE);
            }

        } else {
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.onePicHead.setHierarchy(hierarchy);
            // Hidden here because a recycled holder may have shown a video row.
            holder.playImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(list.get(position).get("i1") + "")) {
                FrescoUtils.setControllerListener(holder.onePicHead, list.get(position).get("i1") + "?imageView2/2/w/500", pictureHeight);
                holder.onePicLl.setVisibility(View.VISIBLE);
            } else {
                holder.onePicLl.setVisibility(View.GONE);
            }
        }

        holder.circleContentTv.setText(list.get(position).get("content") + "");

        // An is_upvote of 0 shows the not-liked icon; any other number shows the liked icon.
        if (Double.parseDouble(list.get(position).get("is_upvote") + "") == 0) {
            holder.likeImage.setImageResource(R.mipmap.fengcai_not_zan);
        } else {
            holder.likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
        }

        List<Map<String, Object>> mlist = new ArrayList<>();

        if (list.get(position).get("comments") != null) {
            mlist = (List<Map<String, Object>>) list.get(position).get("comments");
        } else {
            mlist = new ArrayList<>();
        }

        holder.likeTv.setText(list.get(position).get("upvote") + "");
        holder.commendNumberTv.setText(list.get(position).get("comment_count") + "");

        // Opens the detail screen with the post id passed as the "fengcaiId" extra.
        holder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(FengcaiDetailActivity_.intent(context).extra("fengcaiId",list.get(position).get("id")+"").get());
            }
        });

        holder.contentRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The callback is optional; returning true consumes the long press so the click
                // listener above doesn't also fire.
                if (longItemClickCallBack != null) {
                    longItemClickCallBack.onLongClick(position);
                }
                return true;
            }
        });

        // The delete button shows only when the post's user_id, as text, equals App's user id. It
        // is set both ways because holders are recycled.
        if ((list.get(position).get("user_id")+"").equals(App.getUserid())){
            holder.delImage.setVisibility(View.VISIBLE);
        }else{
            holder.delImage.setVisibility(View.GONE);
        }
        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("宝贝道提示!")
                        .setMessage("是否删除风采?")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Deletion is sent with no callback and list is left
                                        // unchanged, so the row stays until the feed is reloaded,
                                        // as the toast tells the user.
                                        new FengcaiGet().delFengcai(App.getUserid(), list.get(position).get("id") + "", null);
                                        Toast.makeText(context, "已删除请刷新", Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();

            }
        });

    }

    @Override
    public void onBindViewHolder(final StudyAdapter.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView userHeadImage;
        ImageView moreImage;
        TextView userNameTv;
        SimpleDraweeView onePicHead;
        ImageView playImage;
        TextView circleContentTv;
        ImageView likeImage;
        TextView likeTv;
        TextView commendNumberTv;
        RelativeLayout contentRl;
        LinearLayout commendHeadLl;
        RelativeLayout onePicLl;
        ImageView delImage;

        public ViewHolder(View itemView) {
            super(itemView);
            // Scales the inflated row with AutoUtils before its child views are looked up.
            AutoUtils.autoSize(itemView);
           delImage = (ImageView) itemView.findViewById(R.id.fengcai_del_image);
            userHeadImage = (SimpleDraweeView) itemView.findViewById(R.id.study_head_image);
            moreImage = (ImageView) itemView.findViewById(R.id.study_more_image);
            userNameTv = (TextView) itemView.findViewById(R.id.study_name_tv);
            onePicLl = (RelativeLayout) itemView.findViewById(R.id.study_onepic_ll);
            onePicHead = (SimpleDraweeView) itemView.findViewById(R.id.study_onepic_image);
            playImage = (ImageView) itemView.findViewById(R.id.fengcai_play);
            circleContentTv = (TextView) itemView.findViewById(R.id.study_circle_content);
            likeImage = (ImageView) itemView.findViewById(R.id.study_like_image);
            likeTv = (TextView) itemView.findViewById(R.id.study_like_tv);
            commendNumberTv = (TextView) itemView.findViewById(R.id.study_commend_number_tv);
            contentRl = (RelativeLayout) itemView.findViewById(R.id.study_circle_Rl);

        }

    }

}
