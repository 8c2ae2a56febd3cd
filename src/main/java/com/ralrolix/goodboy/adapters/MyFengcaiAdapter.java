/*
 * Shows a user's posts in a RecyclerView, one row per map, with the date, text, one picture or
 * video frame, like state, counts and a delete button. Each bind picks the picture source by post
 * type and sizes it from the screen height. It then wires three actions: a tap opens the detail
 * screen by post id, a long press goes to the registered callback, and the delete button asks for
 * confirmation before calling FengcaiGet. Every bind and listener reads the list by index, so the
 * list has to match what the RecyclerView was last told.
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.content.DialogInterface;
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
import com.ralrolix.goodboy.utils.FrescoUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFengcaiAdapter extends RecyclerView.Adapter<MyFengcaiAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor. Numeric fields such as type, is_upvote and is_work
     * must hold text that Double.parseDouble accepts, or binding throws.
     */
    public List<Map<String, Object>> list = null;
    private ItemClickCallBack clickCallBack;
    private LongItemClickCallBack longItemClickCallBack;
    protected boolean isScrolling = false;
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


    public MyFengcaiAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }



    @Override
    public MyFengcaiAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.person_fengcai_list_item, viewGroup, false);
        return new MyFengcaiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyFengcaiAdapter.ViewHolder holder, final int position) {

        holder.userNameTv.setText(list.get(position).get("friend_date")+"");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The target picture height is 400/1334 of the screen height. The multiply and divide run
        // in int before widening, so 1920 * 400 = 768000, and 768000 / 1334 = 575, which gives
        // 575.0.
        double height = wm.getDefaultDisplay().getHeight()*400/1334;

        // type 3 is a video post: show its first frame as the picture
        if(Double.parseDouble(list.get(position).get("type")+"") == 3)
        {
            // Both branches set the play icon and the picture box visibility because holders are
            // recycled and would otherwise keep the previous post's state. The type is compared
            // after parsing, so 3 and 3.0 both count as video.
            holder.playImage.setVisibility(View.VISIBLE);
            // A new hierarchy with FIT_START is set on every bind, so the picture is aligned to
            // the start of its box instead of being cropped around the centre.
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.onePicHead.setHierarchy(hierarchy);
            // A video row shows its frame only when video_url is non-empty; otherwise the whole
            // picture box is hidden.
            if(!TextUtils.isEmpty(list.get(position).get("video_url")+""))
            {
                // FrescoUtils receives the frame URL, built by appending a fixed suffix to
                // video_url, together with the height computed above.
                FrescoUtils.setControllerListener(holder.onePicHead,list.get(position).get("video_url")+"?vframe/jpg/offset/1", height);
                holder.onePicLl.setVisibility(View.VISIBLE);
            }else
            {
                holder.onePicLl.setVisibility(View.GONE);
            }
        }else {
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            holder.onePicHead.setHierarchy(hierarchy);
            holder.playImage.setVisibility(View.GONE);
            // Other types show the image stored under i1 with a fixed suffix appended, and an
            // empty value hides the picture box.
            if(!TextUtils.isEmpty(list.get(position).get("i1")+""))
            {
                FrescoUtils.setControllerListener(holder.onePicHead,list.get(position).get("i1")+"?imageView2/2/w/500", height);
                holder.onePicLl.setVisibility(View.VISIBLE);
            }else
            {
                holder.onePicLl.setVisibility(View.GONE);
            }
        }

        holder.circleContentTv.setText(list.get(position).get("content")+"");

        // An is_upvote of zero shows the unliked icon; any other number, such as 1, shows the
        // liked one.
        if(Double.parseDouble(list.get(position).get("is_upvote")+"") == 0)
        {
            holder.likeImage.setImageResource(R.mipmap.fengcai_not_zan);
        }else
        {
            holder.likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
        }

        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        if(list.get(position).get("comments") != null)
            dataList = (List<Map<String, Object>>) list.get(position).get("comments");

        // Counts are shown as the raw text of their values, so a count stored as 5.0 displays as
        // "5.0".
        holder.likeTv.setText(list.get(position).get("upvote")+"");
        holder.commendNumberTv.setText(list.get(position).get("comment_count")+"");

        // These listeners capture the position at bind time, so rows must be rebound after the
        // list changes or the handlers act on whichever entry now sits at the old index.
        holder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen and passes the post id as text under fengcaiId.
                context.startActivity(FengcaiDetailActivity_.intent(context).extra("fengcaiId", list.get(position).get("id")+"").get());
            }
        });
        holder.contentRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longItemClickCallBack != null)
                {
                    longItemClickCallBack.onLongClick(position);
                }
                // Returning true consumes the long press, so the tap that opens the detail screen
                // does not also fire.
                return true;
            }
        });

        // The delete button appears only when user_id, as text, equals the current user id. The
        // match is textual, so 12 and "12" match but 12.0 does not.
        if((list.get(position).get("user_id")+"").equals(App.getUserid())) {
            holder.delImage.setVisibility(View.VISIBLE);
        }else
        {
            holder.delImage.setVisibility(View.GONE);
        }

        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion goes through a confirmation dialog, and cancelling does nothing.
                new AlertDialog.Builder(context).setTitle("宝贝道提示!")
                        .setMessage("是否删除风采?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A post whose is_work parses to 1 is not deleted; it only gets a
                                // toast.
                                if(Double.parseDouble(list.get(position).get("is_work")+"") == 1)
                                {
                                    Toast.makeText(context,"作业不可删除",Toast.LENGTH_SHORT).show();
                                }else
                                {
                                    // The request is sent with a null callback and the toast
                                    // appears at once. The list itself is not changed here, so the
                                    // row stays until the data is reloaded.
                                    new FengcaiGet().delFengcai(App.getUserid(), list.get(position).get("id")+"",null);
                                    Toast.makeText(context,"已删除请刷新",Toast.LENGTH_SHORT).show();

                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Defers to the default behaviour, which runs the full bind, so payload updates redraw the
        // whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentRl;
        TextView userNameTv;
        RelativeLayout onePicLl;
        SimpleDraweeView onePicHead;
        ImageView playImage;
        TextView circleContentTv;
        ImageView likeImage;
        TextView likeTv;
        TextView commendNumberTv;
        LinearLayout commendHeadLl;
        ImageView delImage;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(itemView);

            delImage = (ImageView) view.findViewById(R.id.fengcai_del_image);
            userNameTv = (TextView) view.findViewById(R.id.study_name_tv);
            onePicLl = (RelativeLayout) view.findViewById(R.id.study_onepic_ll);
            onePicHead = (SimpleDraweeView) view.findViewById(R.id.study_onepic_image);
            playImage = (ImageView) view.findViewById(R.id.fengcai_play);
            circleContentTv = (TextView) view.findViewById(R.id.study_circle_content);
            likeImage = (ImageView) view.findViewById(R.id.study_like_image);
            likeTv = (TextView) view.findViewById(R.id.study_like_tv);
            commendNumberTv = (TextView) view.findViewById(R.id.study_commend_number_tv);
            contentRl = (RelativeLayout) view.findViewById(R.id.study_circle_Rl);
        }
    }
}
