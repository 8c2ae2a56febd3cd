/*
 * Shows another user's profile page: a header with avatar, name, location, gender, fan and follow
 * counts above a paged list of that user's posts, plus buttons to follow or unfollow and to open a
 * chat. The user id read in before() goes into every StudentGet and FengcaiGet request, and this
 * activity receives their results through the StudentProfileView, FengcaiListView and
 * FollowStoryView callbacks. The page field is shared by the refresh and load-more listeners and
 * successFengcaiList, which uses it to decide whether to replace or append rows. Each profile
 * response also resets followFlag, which the follow button reads to choose which request to send.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.FengcaiPersonAdapter;
import com.ralrolix.goodboy.jiguang.chat.activity.GroupNotFriendActivity;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.FengcaiListView;
import com.ralrolix.goodboy.view.FollowStoryView;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 描述 查看他人主页
 */
@EActivity(R.layout.activity_look_persion)
public class LookPersionActivity extends BaseActivity implements StudentProfileView, FengcaiListView, FollowStoryView {


    @ViewById(R.id.look_persion_recycler)
    XRecyclerView recyclerView;
    private FengcaiPersonAdapter fengcaiPersonAdapter;
    /**
     * 1-based page number for the post list; set back to 1 on refresh and raised by one on each
     * load-more.
     */
    private int page = 1;
    /**
     * Handed to the adapter in initView and afterwards only cleared and appended to, each time
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    private SimpleDraweeView headImage;
    private ImageView genderImage;
    private TextView nameTv, addressTv, fansTv;
    /**
     * Id of the viewed user, sent as the target in every profile, list and follow request.
     */
    private String bid = "";
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.lookpersion_back_ll)
    LinearLayout titleLl;
    @ViewById(R.id.look_person_follow_image)
    ImageView followImage;
    @ViewById(R.id.look_person_chat_image)
    ImageView chatImage;
    /**
     * 2 after a profile reports is_follow equal to 1, otherwise 1; the follow button sends action
     * 0 when it is 1 and action 1 when it is 2.
     */
    private int followFlag = 1;

    @Override
    public void before() {
        super.before();
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        bid = getIntent().getStringExtra("userId");
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xfffa9595, 1);
        fengcaiPersonAdapter = new FengcaiPersonAdapter(datas, this);
        recyclerView.setAdapter(fengcaiPersonAdapter);
        // The content view is passed only for layout params (attachToRoot false); the header is
        // then added to the list, so its child views are looked up on the inflated view.
        View view = LayoutInflater.from(this).inflate(R.layout.look_persion_head, (ViewGroup) findViewById(android.R.id.content), false);
        headImage = (SimpleDraweeView) view.findViewById(R.id.look_person_head_image);
        nameTv = (TextView) view.findViewById(R.id.look_person_name_tv);
        fansTv = (TextView) view.findViewById(R.id.look_person_fans_tv);
        addressTv = (TextView) view.findViewById(R.id.look_person_address_tv);
        genderImage = (ImageView) view.findViewById(R.id.look_person_gender_image);
        recyclerView.addHeaderView(view);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and reloads the profile too, so successFengcaiList
                // clears the old rows.
                page = 1;
                new StudentGet().getSomeProfile(App.getUserid(), bid, LookPersionActivity.this);
                new FengcaiGet().getPersonFengcai(App.getUserid(), 0, bid, page, LookPersionActivity.this);
            }

            @Override
            public void onLoadMore() {
                // Rows for later pages are appended, since page is no longer 1.
                page++;
                new FengcaiGet().getPersonFengcai(App.getUserid(), 0, bid, page, LookPersionActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        new StudentGet().getSomeProfile(App.getUserid(), bid, this);
        new FengcaiGet().getPersonFengcai(App.getUserid(), 0, bid, page, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar background alpha follows the value the list reports while scrolling, with
        // 500 returned as the limit height for it.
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
        followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and followFlag do not change here; they update only when successFollow
                // reloads the profile.
                if (followFlag == 1) {
                    new FengcaiGet().followUser(App.getUserid(), bid, 0, LookPersionActivity.this);
                } else {
                    new FengcaiGet().followUser(App.getUserid(), bid, 1, LookPersionActivity.this);
                }
            }
        });
        chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless the messaging client has a logged-in user; the chat
                // targets this user id with that user's app key and group id 0.
                if (JMessageClient.getMyInfo() != null) {
                    Intent intent = new Intent();
                    intent.setClass(LookPersionActivity.this, GroupNotFriendActivity.class);
                    intent.putExtra("targetId", bid);
                    intent.putExtra("targetAppKey", JMessageClient.getMyInfo().getAppKey());
                    intent.putExtra("groupId", 0);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // Each value becomes text through + "" before the empty check, and an empty result leaves
        // the view unchanged.
        if (!TextUtils.isEmpty(map.get("name") + "")) {
            nameTv.setText(map.get("name") + "");
        }
        if (!TextUtils.isEmpty(map.get("head_pic") + "")) {
            headImage.setImageURI(Uri.parse(map.get("head_pic") + "" + "?imageView2/2/w/200"));
        }
        if (!TextUtils.isEmpty(map.get("province") + "") && !TextUtils.isEmpty(map.get("city") + "")) {
            addressTv.setText(map.get("province") + "    " + map.get("city"));
        }
        // Parsing as double makes "1" and "1.0" both match: 1 shows the male icon, 2 the female
        // icon, and anything else or a missing value hides the icon.
        if (map.get("sex") != null && Double.parseDouble(map.get("sex") + "") == 1) {
            genderImage.setImageResource(R.mipmap.male_icon);
            genderImage.setVisibility(View.VISIBLE);
        } else if (map.get("sex") != null && Double.parseDouble(map.get("sex") + "") == 2) {
            genderImage.setImageResource(R.mipmap.female_icon);
            genderImage.setVisibility(View.VISIBLE);
        } else {
            genderImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(map.get("fans") + "")) {
            fansTv.setText("粉丝    " + map.get("fans") + "" + "        关注    " + map.get("follows"));
        }
        if (map.get("is_follow") != null && Double.parseDouble(map.get("is_follow") + "") == 1) {
            followImage.setImageResource(R.mipmap.has_follow_btn);
            followFlag = 2;
        } else {
            followImage.setImageResource(R.mipmap.follow_btn);
            followFlag = 1;
        }
    }

    @Override
    public void failProfile(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successFengcaiList(List<Map<String, Object>> list) {
        // A null list keeps the current rows but still notifies the adapter and ends the refresh
        // state.
        if (list != null) {
            // Page 1 replaces the rows, so a refresh does not append duplicates.
            if (page == 1) {
                datas.clear();
                if (list.size() == 0) {

                }
            }
            datas.addAll(list);
        }
        fengcaiPersonAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failFengcaiList(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Done on failure too, so the refresh state does not stay on screen.
        fengcaiPersonAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void successFollow(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        // Fetching the profile again makes the button icon and followFlag follow the server's
        // is_follow value.
        new StudentGet().getSomeProfile(App.getUserid(), bid, this);
    }

    @Override
    public void failFollow(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
