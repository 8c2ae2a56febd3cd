/*
 * Binds a list of post maps, one map per row, into a RecyclerView row, reading each value by
 * string key and turning it into text by string concatenation. Each bind picks one media layout
 * from the map: a single video frame when type is 3, a single picture when only i1 is set, or up
 * to three rows of a nine-cell picture grid when i2 is set. Taps on the avatar, share icon, body
 * and delete icon open other screens, call ShareUtil, or send a request through FengcaiGet. A long
 * press on the body goes to the callback set by setLongItemClickCallBack. The list is held by
 * reference and read again on every bind and click.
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

public class FengcaiAdapter extends RecyclerView.Adapter<FengcaiAdapter.ViewHolder> {
    /**
     * Rows are read from this list by index on every bind and click, and each element maps server
     * field names to values. It must not be null, because getItemCount calls size() on it.
     */
    public List<Map<String, Object>> list = null;
    protected boolean isScrolling = false;
    /**
     * Used to start activities, show toasts and dialogs, and reach the window manager, so it has
     * to be a context that can start activities and host an AlertDialog.
     */
    private Context context;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
    /**
     * Optional: while it is null, a long press on a row's body is still consumed but nothing else
     * happens.
     */
    public void setLongItemClickCallBack(LongItemClickCallBack longItemClickCallBack){
        this.longItemClickCallBack=longItemClickCallBack;
    }
    private ItemClickCallBack clickCallBack;
    private ArrayList<String> pictures;
    private LongItemClickCallBack longItemClickCallBack;
    public FengcaiAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fengcai_circle_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // A fixed suffix is appended to head_pic. A missing key becomes the text null followed by
        // that suffix.
        viewHolder.userHeadImage.setImageURI(Uri.parse(list.get(position).get("head_pic")+"?imageView2/2/w/200"));
        viewHolder.userHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening a user's page needs a non-empty id from App.getUserid(). Without one,
                // only a toast is shown.
                if (!TextUtils.isEmpty(App.getUserid())){
                    // position is the value captured when this row was bound, so user_id is read
                    // from that index of the list as it stands at click time.
                    context.startActivity(LookPersionActivity_.intent(context).extra("userId",""+list.get(position).get("user_id")).get());
                }else{
                    Toast.makeText(context,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shares the row's content text together with a page address built from the row's id,
        // through ShareUtil.
        viewHolder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享的具体实现
                ShareUtil.getInstance().shareUrl(context,"宝贝道风采展示",""+list.get(position).get("content")
                        ,"http://www.kidsite.example/index.php/mobile/baby/fengcai?tid="+list.get(position).get("id"));
            }
        });
        viewHolder.userNameTv.setText(""+list.get(position).get("name"));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getHeight() returns an int, so the multiply and divide run in integer arithmetic before
        // widening to double. On a 1920-pixel-high display, 1920 * 400 = 768000 and 768000 / 1334
        // = 575, giving 575.0. The value is handed to FrescoUtils with each single-image load.
        double height = wm.getDefaultDisplay().getHeight() * 400 / 1334;
        // type must be present and numeric: a missing key becomes the text null, and parseDouble
        // throws on it. The value 3 selects the video layout with the play icon; any other number
        // selects the picture layouts.
        if (Double.parseDouble(""+list.get(position).get("type"))==3){
            viewHolder.playImage.setVisibility(View.VISIBLE);

            // A new hierarchy with FIT_START scaling is built and set on every bind, so a recycled
            // view always draws the single image the same way.
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            viewHolder.onePicHead.setHierarchy(hierarchy);
            // Only an empty-string video_url counts as empty. A missing key becomes the text null
            // and takes the visible branch.
            if (!TextUtils.isEmpty(""+list.get(position).get("video_url"))){
                FrescoUtils.setControllerListener(viewHolder.onePicHead,
                        list.get(position).get("video_url")+"?vframe/jpg/offset/1", height);
                viewHolder.onePicLl.setVisibility(View.VISIBLE);
                // The grid rows are hidden in both video branches, so a recycled view that last
                // showed a grid does not keep it.
                viewHolder.imageLl1.setVisibility(View.GONE);
                viewHolder.imageLl2.setVisibility(View.GONE);
                viewHolder.imageLl3.setVisibility(View.GONE);
            }else{
                viewHolder.onePicLl.setVisibility(View.GONE);
                viewHolder.imageLl1.setVisibility(View.GONE);
                viewHolder.imageLl2.setVisibility(View.GONE);
                viewHolder.imageLl3.setVisibility(View.GONE);
            }
        } else{
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                    .build();
            viewHolder.onePicHead.setHierarchy(hierarchy);
            // The play icon is hidden explicitly, because a recycled view may have shown it for a
            // video row.
            viewHolder.playImage.setVisibility(View.GONE);
            // An empty i2 means at most one picture. i1 alone goes into the single-image view, and
            // with no i1 every media container is hidden.
            if (TextUtils.isEmpty(""+list.get(position).get("i2"))){
                if (!TextUtils.isEmpty(""+list.get(position).get("i1"))){
                    FrescoUtils.setControllerListener(viewHolder.onePicHead,
                            list.get(position).get("i1")+"?imageView2/2/w/500", height);
                    viewHolder.onePicLl.setVisibility(View.VISIBLE);
                    viewHolder.imageLl1.setVisibility(View.GONE);
                    viewHolder.imageLl2.setVisibility(View.GONE);
                    viewHolder.imageLl3.setVisibility(View.GONE);
                }else{
                    viewHolder.onePicLl.setVisibility(View.GONE);
                    viewHolder.imageLl1.setVisibility(View.GONE);
                    viewHolder.imageLl2.setVisibility(View.GONE);
                    viewHolder.imageLl3.setVisibility(View.GONE);
                }
            }else{
                // With i2 set, the grid replaces the single image. All nine cells are bound even
                // when fewer keys exist, and the rows shown depend on i4 and i7. With five
                // pictures (i1 to i5), i4 is set and i7 is empty, so rows one and two show and row
                // three stays hidden.
                viewHolder.onePicLl.setVisibility(View.GONE);
                viewHolder.imageLl1.setVisibility(View.VISIBLE);
                // Row three is hidden here first and shown again below only when i7 is non-empty.
                viewHolder.imageLl3.setVisibility(View.GONE);
                viewHolder.image1.setImageURI(list.get(position).get("i1")+"?imageView2/2/w/500");
                viewHolder.image2.setImageURI(list.get(position).get("i2")+"?imageView2/2/w/500");
                viewHolder.image3.setImageURI(list.get(position).get("i3")+"?imageView2/2/w/500");
                viewHolder.image4.setImageURI(list.get(position).get("i4")+"?imageView2/2/w/500");
                viewHolder.image5.setImageURI(list.get(position).get("i5")+"?imageView2/2/w/500");
                viewHolder.image6.setImageURI(list.get(position).get("i6")+"?imageView2/2/w/500");
                viewHolder.image7.setImageURI(list.get(position).get("i7")+"?imageView2/2/w/500");
                viewHolder.image8.setImageURI(list.get(position).get("i8")+"?imageView2/2/w/500");
                viewHolder.image9.setImageURI(list.get(position).get("i9")+"?imageView2/2/w/500");
                if (!TextUtils.isEmpty(""+list.get(position).get("i4"))){
                    viewHolder.imageLl2.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.imageLl2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(""+list.get(position).get("i7"))){
                    viewHolder.imageLl3.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.imageLl3.setVisibility(View.GONE);
                }
            }
        }
        viewHolder.circleContentTv.setText(""+list.get(position).get("content"));
        // is_upvote equal to 0 picks the not-liked icon, and any other number picks the liked one.
        // Like type, it must be present and numeric.
        if (Double.parseDouble(""+list.get(position).get("is_upvote"))==0){
            viewHolder.likeImage.setImageResource(R.mipmap.fengcai_not_zan);
        }else{
            viewHolder.likeImage.setImageResource(R.mipmap.fengcai_zan_icon);
        }
        List<Map<String,Object>> commendList=null;
        if (list.get(position).get("comments")!=null){
            commendList =(List<Map<String,Object>>) list.get(position).get("comments");
        }else{
            commendList = new ArrayList<>();
        }
        // The like and comment counts are shown as given. A missing key shows as the text null.
        viewHolder.likeTv.setText(""+list.get(position).get("upvote"));
        viewHolder.commendNumberTv.setText(""+list.get(position).get("comment_count"));
        // Tapping the body opens the detail screen, passing the row's id as the fengcaiId extra.
        viewHolder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(FengcaiDetailActivity_.intent(context).extra("fengcaiId",""+list.get(position).get("id")).get());
            }
        });
        viewHolder.contentRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longItemClickCallBack!=null){
                    longItemClickCallBack.onLongClick(position);
                }
                // Returning true consumes the long press, so the body's click listener does not
                // also fire.
                return true;
            }
        });
        // The delete icon shows only on the current user's own posts. user_id is turned into text
        // and compared with App.getUserid(), and a null current id never matches.
        if (("" + list.get(position).get("user_id")).equals(App.getUserid())) {
            viewHolder.delImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delImage.setVisibility(View.GONE);
        }
        viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("宝贝道提示!").setMessage("是否删除风采?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Posts whose is_work is 1 only get a toast. Any other number
                                // sends the delete request, so is_work must be present and
                                // numeric.
                                if (Double.parseDouble("" + list.get(position).get("is_work")) != 1) {
                                    // The toast is shown at once, without waiting for a reply,
                                    // since no callback is passed. The list is not changed here,
                                    // so the row stays until the data is reloaded.
                                    new FengcaiGet().delFengcai(App.getUserid(), "" + list.get(position).get("id"), null);
                                    Toast.makeText(context, "已删除请刷新", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "作业不可删除", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Payloads are ignored: RecyclerView's default implementation calls the two-argument
     * onBindViewHolder, so every partial update becomes a full rebind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // Counts the live list. After changing it, callers need one of RecyclerView's notify
        // methods for the view to match.
        return list.size();
    }

    /**
     * Looks each child view up once per inflated row, so binds reuse the references. Every id must
     * exist in fengcai_circle_list, or its field stays null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView userHeadImage,image1,image2,image3,image4,image5,image6,image7,image8,image9;
        ImageView moreImage,likeImage,playImage,delImage;
        TextView userNameTv,likeTv,commendNumberTv,circleContentTv;
        RelativeLayout onePicLl,contentRl;
        SimpleDraweeView onePicHead;
        LinearLayout imageLl1,imageLl2,imageLl3;

        public ViewHolder(View v) {
            super(v);
            // AutoLayout sizing is applied to the whole row before any child is looked up.
            AutoUtils.autoSize(itemView);
            imageLl1=(LinearLayout) v.findViewById(R.id.fengcai_morepic_ll1);
            imageLl2=(LinearLayout) v.findViewById(R.id.fengcai_morepic_ll2);
            imageLl3=(LinearLayout) v.findViewById(R.id.fengcai_morepic_ll3);
            image1=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image1);
            image2=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image2);
            image3=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image3);
            image4=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image4);
            image5=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image5);
            image6=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image6);
            image7=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image7);
            image8=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image8);
            image9=(SimpleDraweeView) v.findViewById(R.id.fengcai_morepic_image9);
            delImage=(ImageView) v.findViewById(R.id.fengcai_del_image);
            userHeadImage = (SimpleDraweeView) v.findViewById(R.id.study_head_image);
            moreImage=(ImageView) v.findViewById(R.id.study_more_image);
            userNameTv = (TextView) v.findViewById(R.id.study_name_tv);
            onePicLl = (RelativeLayout) v.findViewById(R.id.study_onepic_ll);
            onePicHead=(SimpleDraweeView) v.findViewById(R.id.study_onepic_image);
            playImage=(ImageView) v.findViewById(R.id.fengcai_play);
            circleContentTv = (TextView) v.findViewById(R.id.study_circle_content);
            likeImage = (ImageView) v.findViewById(R.id.study_like_image);
            likeTv=(TextView) v.findViewById(R.id.study_like_tv);
            commendNumberTv = (TextView) v.findViewById(R.id.study_commend_number_tv);
            contentRl=(RelativeLayout) v.findViewById(R.id.study_circle_Rl);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    /**
     * Receives the position captured when the long-pressed row was bound.
     */
    public interface LongItemClickCallBack{
        void onLongClick(int position);
    }
}
