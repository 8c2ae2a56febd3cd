/*
 * Shows a scrolling list of courses under a header that holds an ad banner and a card for today's
 * live course. Taps open the course player, or, when no user id is set, a dialog that offers the
 * login screen. initData sends three requests whose callbacks fill shared state: successLiveCourse
 * fills datas for the adapter, successCourse fills the today card and opid, and successAdList
 * fills adds and localImages for the banner. Paging keeps a single page counter, which onRefresh
 * resets to 1 and onLoadMore increments. The activity registers with EventBus in before and
 * unregisters in onDestroy, so the playtime subscriber is live only between those calls.
 */
package com.ralrolix.goodboy.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.LiveListAdapter;
import com.ralrolix.goodboy.network.CourseGet;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.view.AddListView;
import com.ralrolix.goodboy.view.CourseLiveView;
import com.ralrolix.goodboy.view.LiveCourseView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_live_list)
public class LiveListActivity extends BaseActivity implements LiveCourseView,CourseLiveView,AddListView {
    @ViewById(R.id.live_list_back_ll)
    LinearLayout titleLl;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.live_list_recycler)
    XRecyclerView recyclerView;
    private ImageView backImage;
    /**
     * Built over datas in initView; every callback that changes datas calls notifyDataSetChanged
     * afterwards so the list is redrawn.
     */
    private LiveListAdapter liveAdapter;
    /**
     * Page number of the next course-list request. It starts at 1, is reset to 1 on
     * pull-to-refresh and is incremented before each load-more, so successLiveCourse can tell a
     * first page, which replaces the list, from a later page, which appends to it.
     */
    private int page=1;
    /**
     * Course rows in display order; the item-click handler reads datas.get(pos) for the tapped
     * adapter position.
     */
    private List<Map<String, Object>> datas=new ArrayList<>();


    private ConvenientBanner convenientBanner;
    private LinearLayout todayContainer, liveTodayLl;
    private SimpleDraweeView liveTodayImage;
    private TextView timeTv, titleTv, authorTv;
    /**
     * Banner image URLs, appended in the same order as the ads in adds, so a banner position given
     * to the click listener also indexes adds.
     */
    private ArrayList<String> localImages=new ArrayList<>();
    private List<Map<String, Object>> adds=new ArrayList<>();
    /**
     * Id of today's live course, set by successCourse and sent as the opid extra when the today
     * card is tapped; it stays empty until that callback sets it.
     */
    private String opid="";
    @Override
    public void before() {
        super.before();
        // Registration happens before the view is built, so playtime events reach getPlayTime for
        // the activity's whole life; it is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }
    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xfffa9595,1);
        liveAdapter = new LiveListAdapter(datas, this);
        recyclerView.setAdapter(liveAdapter);
        // The content view is passed only so the layout params resolve (attachToRoot is false);
        // the header is then attached to the XRecyclerView instead.
        View header = LayoutInflater.from(this).inflate(R.layout.live_list_head, (ViewGroup) findViewById(android.R.id.content), false);

        convenientBanner = (ConvenientBanner) header.findViewById(R.id.live_list_banner);//轮播图
        todayContainer = (LinearLayout) header.findViewById(R.id.live_today_container);
        liveTodayLl = (LinearLayout) header.findViewById(R.id.live_today_ll);
        liveTodayImage = (SimpleDraweeView) header.findViewById(R.id.story_item_image);
        timeTv = (TextView) header.findViewById(R.id.live_today_time);
        titleTv = (TextView) header.findViewById(R.id.live_today_title);
        authorTv = (TextView) header.findViewById(R.id.live_today_author);

        recyclerView.addHeaderView(header);

        // The banner starts with the still-empty localImages; successAdList sets the pages again
        // once the ads arrive.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

        //开始自动翻页
        convenientBanner.startTurning(2000);
        // Both paths send the same request to the same callbacks; only page differs. Example:
        // after two load-mores page is 3, and a refresh sets it back to 1 so the next success
        // replaces datas.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page=1;
                new CourseGet().getCourseList(App.getUserid(), page, LiveListActivity.this);
            }

            @Override
            public void onLoadMore() {
                page++;
                new CourseGet().getCourseList(App.getUserid(),page,LiveListActivity.this);
            }
        });
        liveAdapter.setClickCallBack(new LiveListAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(final int pos) {
                // An empty user id counts as logged out: the player is not opened, and a dialog
                // offers the login screen, while its negative button only dismisses. The today
                // card and the banner use the same check.
                if(!TextUtils.isEmpty(App.getUserid())) {
                    startActivity(PlayCourseActivity_.intent(LiveListActivity.this).extra("opid",datas.get(pos).get("id")+"").get());
                }else {
                    final AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(LiveListActivity.this);
                    normalDialog.setTitle("宝贝道提示!");
                    normalDialog.setMessage("请先登录?");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(LiveListActivity.this).get());
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    normalDialog.show();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Three separate requests, each reporting to its own pair of callbacks in this activity,
        // so each result only updates its own part of the screen.
        new CourseGet().getCourseList(App.getUserid(), page, this);
        new CourseGet().getLiveCourse(App.getUserid(), this);
        new ParentGet().getAddList(404, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initListener uses header views created in initView, so initView must have run before
        // this point.
        liveTodayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TextUtils.isEmpty(App.getUserid())) {
                    // islive 1 marks a live launch; opid comes from successCourse and is still
                    // empty if that callback has not run.
                    startActivity(PlayCourseActivity_.intent(LiveListActivity.this).extra("islive",1).extra("opid",opid).get());
                }else {
                    final AlertDialog.Builder normalDialog =
                            new AlertDialog.Builder(LiveListActivity.this);
                    normalDialog.setTitle("宝贝道提示!");
                    normalDialog.setMessage("请先登录?");
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(LoginMainActivity_.intent(LiveListActivity.this).get());
                                }
                            });
                    normalDialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    normalDialog.show();
                }
            }
        });

        // position is a banner page index and also indexes adds, because successAdList appends to
        // adds and localImages together. An ad whose ad_link is empty is ignored; otherwise the
        // link is sent as the course opid.
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(!TextUtils.isEmpty(adds.get(position).get("ad_link")+"")) {
                    if (!TextUtils.isEmpty(App.getUserid())) {
                        startActivity(PlayCourseActivity_.intent(LiveListActivity.this).extra("opid", adds.get(position).get("ad_link")+"").get());
                    } else {
                        final AlertDialog.Builder normalDialog =
                                new AlertDialog.Builder(LiveListActivity.this);
                        normalDialog.setTitle("宝贝道提示!");
                        normalDialog.setMessage("请先登录?");
                        normalDialog.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(LoginMainActivity_.intent(LiveListActivity.this).get());
                                    }
                                });
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        normalDialog.show();
                    }
                }
            }
        });

        // Fades the title bar's background as the list scrolls; XRecyclerView computes the alpha
        // using the limit height returned below.
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                titleLl.getBackground().setAlpha(alpha);
            }

            @Override
            public int setLimitHeight() {
                return 500;
            }
        });
    }

    @Override
    public void successLiveCourse(List<Map<String, Object>> maps) {
        // A null list leaves datas untouched but still stops the refresh or load-more indicator
        // below.
        if(maps!=null){
            // Page 1 replaces the rows and shows a no-data toast when the list is empty; later
            // pages append. Example: a refresh returns 10 rows, then a load-more with page 2 adds
            // 10 more, giving 20.
            if(page==1){
                datas.clear();
                if(maps.size()==0){
                    Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
            datas.addAll(maps);
        }
        liveAdapter.notifyDataSetChanged();
        // refreshComplete is called on both success and failure so the pull or load-more spinner
        // always stops.
        recyclerView.refreshComplete();
    }

    @Override
    public void failLiveCourse(String msg) {
        // On failure datas is left as it was; only the message is shown and the indicator is
        // stopped.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        liveAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void successCourse(Map<String, Object> map) {
        // Each field is set only when its string form is non-empty; otherwise the header keeps its
        // previous image or text.
        if(!TextUtils.isEmpty(map.get("index_img")+"")) {
            // A fixed query suffix is appended to the image URL before it is loaded.
            liveTodayImage.setImageURI(Uri.parse(map.get("index_img")+"?imageView2/2/w/500"));
        }
        if(!TextUtils.isEmpty(map.get("live_time")+"")){
            timeTv.setText("时间："+map.get("live_time"));
        }
        if(!TextUtils.isEmpty(map.get("teacher_name")+"")) {
            authorTv.setText(map.get("teacher_name") + "");
        }
        if(!TextUtils.isEmpty(map.get("title")+"")) {
            titleTv.setText(map.get("title") + "");
        }
        // The today container is hidden when there is no id and shown when there is one, after
        // opid is stored, so the card is visible only with a usable opid.
        if(TextUtils.isEmpty(map.get("id")+"")||map.get("id")==null){
            todayContainer.setVisibility(View.GONE);
        }else {
            opid=map.get("id")+"";
            todayContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void failCourse(String msg) {

    }

    @Override
    public void successAdList(List<Map<String, Object>> list) {
        // New ads go into adds and their img values into localImages in the same order, which
        // keeps both lists aligned for the banner click handler.
        if(list!=null) {
            adds.addAll(list);
            for(int i=0;i<list.size();i++){
                localImages.add(list.get(i).get("img")+"");
            }
            // The pages are set again with the filled list, and turning restarts with an interval
            // of 3000 instead of the 2000 used in initView.
            convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, localImages)
                    //设置两个点图片作为翻页指示器
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    //设置指示器的方向
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

            //开始自动翻页
            convenientBanner.startTurning(3000);
        }
    }

    @Override
    public void failAdList(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Banner page view. createView builds one SimpleDraweeView whose image is stretched with
     * FIT_XY, and UpdateUI loads the page's URL into it, so it relies on createView having run
     * first for this holder.
     */
    public class LocalImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;
        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build();
            imageView.setHierarchy(hierarchy);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            imageView.setImageURI(Uri.parse(data));
        }
    }
    /**
     * Handles EventBus events tagged playtime by resetting the app-wide time to 0; the message
     * text is not used.
     */
    @Subscriber(tag = "playtime")
    public void getPlayTime(String msg){
        App.setTime(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering playtime events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
