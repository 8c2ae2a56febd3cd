/*
 * Builds the student's "me" tab from the fetched profile and keeps it current through bus events.
 * The base class runs before(), then initView, initData and initClick. The tab registers on the
 * EventBus in before() and unregisters in onDestroy(). A loaded profile fills the header through
 * successProfile. Bus events either refresh the profile or show an unread badge, and the badge is
 * hidden again when its row is tapped through open().
 */
package com.ralrolix.goodboy.fragments;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.CollectActivity_;
import com.ralrolix.goodboy.ui.CouseActivity_;
import com.ralrolix.goodboy.ui.FansActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.LeaveActivity_;
import com.ralrolix.goodboy.ui.LoginMainActivity_;
import com.ralrolix.goodboy.ui.MyFengcaiActivity_;
import com.ralrolix.goodboy.ui.MyFollowActivity_;
import com.ralrolix.goodboy.ui.MyOrderActivity_;
import com.ralrolix.goodboy.ui.MyWorkActivity_;
import com.ralrolix.goodboy.ui.PersionActivity_;
import com.ralrolix.goodboy.ui.SettingActivity_;
import com.ralrolix.goodboy.ui.ShareActivity_;
import com.ralrolix.goodboy.ui.ShopActivity_;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.widget.FlexibleScrollView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.Map;

/**
 * The student's "me" tab: the profile summary, fans and follows, the unread badges and a row for each
 * of the student's screens. Its views are bound by MyFragment_.
 */
public class MyFragment extends MyBaseFragment implements StudentProfileView {
    /**
     * Left unassigned here; the generated subclass binds these views before init() runs.
     */
    FlexibleScrollView mScrollView;
    LinearLayout settingLl;
    RelativeLayout headRl;
    ImageView leaveImage;
    ImageView workImage;
    ImageView orderImage;
    ImageView courseImage;
    LinearLayout followLl;
    LinearLayout helpLl;
    LinearLayout shareLl;
    LinearLayout shopLl;
    SimpleDraweeView headImage;
    TextView nameTv;
    TextView pointTv;
    TextView unreadLeaveTv;
    TextView unreadOrderTv;
    TextView unreadWorkTv;
    LinearLayout registerLl;
    TextView yearTv;
    LinearLayout fengcaiLl;
    TextView fansTv;
    TextView followTv;
    RelativeLayout pointRl;

    @Override
    public void before() {
        super.before();
        // Registered in the after-inject hook, which runs before the views are bound, so events
        // can arrive from this point until onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        // The register row shows only while App.getUserid() is empty. This is evaluated once per
        // view build, so a later login does not hide it until the views are built again.
        registerLl.setVisibility(TextUtils.isEmpty(App.getUserid()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        // Nothing is fetched while logged out, so the header keeps its layout defaults.
        if (!TextUtils.isEmpty(App.getUserid())) {
            new StudentGet().getUserProfile(App.getUserid(), this);
        }
    }

    @Override
    public void initClick() {
        // Each intent is built once here. The login check inside open() reads App.getUserid() at
        // tap time, so the true rows follow the current login state.
        open(settingLl, SettingActivity_.intent(getActivity()).get(), false);
        open(registerLl, LoginMainActivity_.intent(getActivity()).get(), false);
        open(helpLl, HelpActivity_.intent(getActivity()).get(), false);
        open(shopLl, ShopActivity_.intent(getActivity()).get(), false);
        open(shareLl, ShareActivity_.intent(getActivity()).get(), false);
        open(headRl, PersionActivity_.intent(getActivity()).get(), true);
        open(courseImage, CouseActivity_.intent(getActivity()).get(), true);
        open(followLl, CollectActivity_.intent(getActivity()).get(), true);
        open(fengcaiLl, MyFengcaiActivity_.intent(getActivity()).get(), true);
        open(fansTv, FansActivity_.intent(getActivity()).get(), true);
        open(followTv, MyFollowActivity_.intent(getActivity()).get(), true);
        // The badge passed last is hidden on tap, but only when the screen actually opens; while
        // logged out it stays visible.
        open(leaveImage, LeaveActivity_.intent(getActivity()).get(), true, unreadLeaveTv);
        open(orderImage, MyOrderActivity_.intent(getActivity()).get(), true, unreadOrderTv);
        open(workImage, MyWorkActivity_.intent(getActivity()).get(), true, unreadWorkTv);
    }

    @Subscriber(tag = "headurl")
    public void updateHead(String url) {
        // Sets the head image straight from the posted URL, without the size suffix that
        // successProfile adds.
        headImage.setImageURI(Uri.parse(url));
    }

    @Subscriber(tag = "update1")
    public void updateProfile(String msg) {
        // Refetches the whole profile, which still does nothing while logged out.
        initData();
    }

    @Subscriber(tag = "msg1")
    public void getMsg1(String msg) {
        unreadLeaveTv.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = "msg2")
    public void getMsg2(String msg) {
        unreadOrderTv.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = "msg3")
    public void getMsg3(String msg) {
        unreadWorkTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // Returns early when the views are unbound, so a reply arriving then changes nothing.
        if (nameTv == null) {
            return;
        }
        if (!TextUtils.isEmpty("" + map.get("head_pic"))) {
            // A fixed query suffix is appended to the stored URL before loading.
            headImage.setImageURI(Uri.parse(map.get("head_pic") + "?imageView2/2/w/200"));
        }
        nameTv.setText("" + map.get("name"));
        pointTv.setText("" + map.get("point"));
        // Each value goes through string concatenation, so an absent key shows as the text "null"
        // instead of failing.
        yearTv.setText(map.get("age") + "岁");
        fansTv.setText("粉丝    " + map.get("fans"));
        followTv.setText("关注    " + map.get("follows"));
    }

    @Override
    public void failProfile(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
