/*
 * Shows a paged story list in an XRecyclerView under a header that holds the newest story and a
 * banner ad. initView builds the adapter and header, wires pull-to-refresh and load-more, then
 * fires three requests. Their replies come back through the StoryListView, NewStoryView and
 * AddListView callbacks. The page field is shared between the loading listener and
 * successStoryList, which clears the list only when page is 1. buyFlag, set by the ad reply,
 * decides whether the buy area opens the payment screen, and each story's is_ok value decides
 * whether a tap plays it.
 */
package com.ralrolix.goodboy.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.StoryAdapter;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.network.StoryGet;
import com.ralrolix.goodboy.view.AddListView;
import com.ralrolix.goodboy.view.NewStoryView;
import com.ralrolix.goodboy.view.StoryListView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_story_list)
public class StoryListActivity extends BaseActivity implements StoryListView,NewStoryView,AddListView {
    @ViewById(R.id.story_recycler)
    XRecyclerView recyclerView;
    @ViewById(R.id.story_list_back_ll)
    LinearLayout backLl;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    private StoryAdapter storyAdapter;
    /**
     * Page numbers start at 1. A refresh resets the value to 1, and load-more increments it before
     * requesting, so after two load-mores page is 3 and a refresh brings it back to 1.
     */
    private int page = 1;
    /**
     * Holds the story rows handed to the adapter; item clicks index into this list by position.
     */
    private List<Map<String,Object>> datas = new ArrayList<>();
    private SimpleDraweeView storyBannerImage,newStoryImage;
    private ImageView nineImage;
    private RelativeLayout buyRl;
    private TextView titleTv,contentTv,timeTv,clickTv;
    private ImageView followImage;
    private LinearLayout newStoryLl;
    /**
     * Holds at most one map, the newest story, which each successNewStory replaces and the header
     * tap reads at index 0.
     */
    private List<Map<String,Object>> newStoryMap = new ArrayList<>();
    /**
     * Starts at 0 and is only ever set to 1, when the first ad has ad_link equal to 1.
     */
    private int buyFlag = 0;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(StoryListActivity.this, 0xfffa9595, 1);
        storyAdapter = new StoryAdapter(datas,this);
        recyclerView.setAdapter(storyAdapter);
        // Inflating against the content view with attachToRoot false lets the header's layout
        // params resolve without adding it there; it is then added as the recycler's header.
        View headView = LayoutInflater.from(StoryListActivity.this).inflate(R.layout.story_list_head, (ViewGroup) findViewById(android.R.id.content), false);
        buyRl = (RelativeLayout)headView.findViewById(R.id.story_buy_rl);
        storyBannerImage = (SimpleDraweeView)headView.findViewById(R.id.teacher_head_image);
        nineImage = (ImageView)headView.findViewById(R.id.nine_image);
        newStoryImage = (SimpleDraweeView)headView.findViewById(R.id.story_new_image);
        titleTv = (TextView)headView.findViewById(R.id.story_title_tv);
        contentTv = (TextView)headView.findViewById(R.id.story_content_tv);
        timeTv = (TextView)headView.findViewById(R.id.story_time_tv);
        clickTv = (TextView)headView.findViewById(R.id.story_click_tv);
        followImage = (ImageView)headView.findViewById(R.id.story_follow_image);
        newStoryLl = (LinearLayout)headView.findViewById(R.id.story_new_ll);
        recyclerView.addHeaderView(headView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 and the newest story, but not the banner ad.
                page = 1;
                new StoryGet().getStoryList(App.getUserid(),page,StoryListActivity.this);
                new StoryGet().getNewStory(App.getUserid(),StoryListActivity.this);
            }

            @Override
            public void onLoadMore() {
                page++;
                new StoryGet().getStoryList(App.getUserid(),page,StoryListActivity.this);
            }
        });
        new StoryGet().getStoryList(App.getUserid(),page,this);
        new StoryGet().getNewStory(App.getUserid(),this);
        //申请banner图数据
        new ParentGet().getAddList(403, this);

    }
    @Override
    public void initListener() {
        buyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the buy area are ignored unless the ad reply has set buyFlag to 1; the
                // image below follows the same rule.
                if (buyFlag==1){
                    startActivity(StoryPayActivity_.intent(StoryListActivity.this).get());
                }
            }
        });
        nineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyFlag==1){
                    startActivity(StoryPayActivity_.intent(StoryListActivity.this).get());
                }
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        storyAdapter.setClickCallBack(new StoryAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // An is_ok value equal to 1 marks a story as playable, and its id, image and audio
                // url are passed as strings built by concatenation. Any other value only shows a
                // toast.
                if (Double.parseDouble(""+datas.get(pos).get("is_ok"))==1){
                    startActivity(PlayingActivity_.intent(StoryListActivity.this).

                            extra("storyId", ""+datas.get(pos).get("story_id"))
                            .extra("imageurl",""+datas.get(pos).get("index_img"))
                            .extra("audiourl",""+datas.get(pos).get("audio_url")).get());
                }else {
                    Toast.makeText(StoryListActivity.this, "未购买不支持试听", Toast.LENGTH_SHORT).show();
                }
            }
        });
        newStoryLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empty branch ignores the tap when no newest story has loaded or its id is
                // empty.
                if (newStoryMap==null||newStoryMap.isEmpty()||TextUtils.isEmpty(""+newStoryMap.get(0).get("story_id"))){

                }else {
                    if (Double.parseDouble(""+newStoryMap.get(0).get("is_ok"))==1){
                            startActivity(PlayingActivity_.intent(StoryListActivity.this).extra("storyId", ""+newStoryMap.get(0).get("story_id"))
                                    .extra("imageurl",""+newStoryMap.get(0).get("index_img"))
                                    .extra("audiourl",""+newStoryMap.get(0).get("audio_url")).get());
                    }else {
                        // Unlike list items, a newest story that cannot be played also opens the
                        // payment screen after the toast.
                        Toast.makeText(StoryListActivity.this, "未购买不支持试听", Toast.LENGTH_SHORT).show();
                        startActivity(StoryPayActivity_.intent(StoryListActivity.this).get());
                    }
                }

            }
        });
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                Log.d("alpha", alpha+"===========");
                // The back bar's background alpha follows each value the recycler reports;
                // setLimitHeight below returns 500 to the library.
                backLl.getBackground().setAlpha(alpha);
            }

            @Override
            public int setLimitHeight() {
                return 500;
            }
        });
    }

    @Override
    public void successStoryList(List<Map<String, Object>> stories) {
        // A null reply adds nothing, but the adapter is still notified and refreshComplete still
        // ends the loading indicator.
        if (stories!=null){
            if (page==1){
                datas.clear();
                // Only an empty first page shows the no-data toast; an empty later page just
                // appends nothing.
                if (stories.size()==0){
                    Toast.makeText(StoryListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }

            datas.addAll(stories);
        }
        storyAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failStoryList(String result) {
        Toast.makeText(StoryListActivity.this, result, Toast.LENGTH_SHORT).show();
        // A failure also ends the loading indicator, so the list can be pulled again.
        storyAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void successNewStory(Map<String, Object> newStoryDatas) {
        // Clearing before adding keeps newStoryMap to a single entry.
        newStoryMap.clear();
        newStoryMap.add(newStoryDatas);
        // Each header field is set only when its value's text is non-empty, so a blank value keeps
        // whatever the header showed before.
        if (!TextUtils.isEmpty(""+newStoryDatas.get("index_img"))){
            newStoryImage.setImageURI(Uri.parse(""+newStoryDatas.get("index_img")));
        }
        if (!TextUtils.isEmpty(""+newStoryDatas.get("title"))){
            titleTv.setText(""+newStoryDatas.get("title"));
        }
        if (!TextUtils.isEmpty(""+newStoryDatas.get("content"))){
            contentTv.setText(""+newStoryDatas.get("content"));
        }
        if (!TextUtils.isEmpty(""+newStoryDatas.get("pv"))){
            clickTv.setText(""+newStoryDatas.get("pv"));
        }
        if (!TextUtils.isEmpty(""+newStoryDatas.get("duration"))){
            timeTv.setText(""+newStoryDatas.get("duration"));
        }
        // An is_collect of 0 shows the not-followed icon, and any other number shows the followed
        // one.
        if (Double.parseDouble(""+newStoryDatas.get("is_collect"))==0){
            followImage.setImageResource(R.mipmap.story_notfollow_icon);
        }else {
            followImage.setImageResource(R.mipmap.story_follow_icon);
        }
    }

    /**
     * On failure the header keeps its last content.
     */
    @Override
    public void failNewStory(String result) {

    }

    @Override
    public void successAdList(List<Map<String, Object>> datas) {
        // The parameter datas shadows the story list field, so here it is the ad list; only its
        // first entry is used.
        if (datas!=null){
            if (datas.size()>=1){
                storyBannerImage.setImageURI(Uri.parse(""+datas.get(0).get("img")));//ad_link 1 收费
                // An ad_link equal to 1 shows the nine image and enables buy taps; other values
                // leave both as they were.
                if (Double.parseDouble(""+datas.get(0).get("ad_link"))==1){
                    nineImage.setVisibility(View.VISIBLE);
                    buyFlag = 1;
                }
            }
        }
    }

    /**
     * On failure the banner keeps its image and buyFlag keeps its value.
     */
    @Override
    public void failAdList(String result) {

    }
}
