/*
 * Builds the teacher's home tab from one server reply and keeps the unread badges current through
 * bus events. The base class runs before(), then initView, initData and initClick. The tab
 * registers on the EventBus in before() and unregisters in onDestroy(). Both the first load and
 * each pull-to-refresh call initData. The reply lands in successTeacherMain, which stops the
 * spinner and fills the rating, the latest evaluation, the latest homework and the banner. The
 * homework's video URL is kept in a field for the video row's click handler.
 */
package com.ralrolix.goodboy.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.ui.CommendListActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.PLVideoTextureActivity;
import com.ralrolix.goodboy.ui.ParentActivity_;
import com.ralrolix.goodboy.ui.StoryListActivity_;
import com.ralrolix.goodboy.ui.TeacherCourseActivity_;
import com.ralrolix.goodboy.ui.TeacherOrderActivity_;
import com.ralrolix.goodboy.ui.TeacherWorkActivity_;
import com.ralrolix.goodboy.ui.WalletActivity_;
import com.ralrolix.goodboy.view.TeacherMainView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;
import java.util.Map;

/**
 * The teacher's home tab: wallet, schedule, orders and homework entries, the rating, the latest
 * evaluation and the latest homework. Its views are bound by TeacherMainFragment_.
 */
public class TeacherMainFragment extends MyBaseFragment implements TeacherMainView {
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout walletLl;
    LinearLayout courseLl;
    RelativeLayout orderLl;
    LinearLayout storyLl;
    LinearLayout parentLl;
    ConvenientBanner mainBanner;
    ImageView chatImage;
    ImageView starImage;
    TextView xiaoguoTv;
    TextView fuwuTv;
    LinearLayout commendLl;
    TextView commendNotTv;
    SimpleDraweeView headImage;
    TextView commendNameTv;
    TextView commendCourseTv;
    TextView timeTv;
    TextView contentTv;
    LinearLayout commendImageLl;
    SimpleDraweeView commendImage1;
    SimpleDraweeView commendImage2;
    SimpleDraweeView commendImage3;
    ImageView lookCommendBtn;
    TextView workMoreTv;
    TextView workNotTv;
    LinearLayout workLl;
    TextView workDayTv;
    TextView workMonthTv;
    TextView problemTv;
    SimpleDraweeView workStudentImage;
    RelativeLayout workVideoRl;
    SimpleDraweeView videoImage;
    TextView workContentTv;
    LinearLayout workCommnedLl;
    SimpleDraweeView workTeacherImage;
    TextView workTeacherTv;
    ImageView workFlowerImage;
    TextView workCommendTv;
    TextView workTimeTv;
    TextView unreadAddressLable;
    TextView unreadOrderTv;

    /**
     * Empty until a reply containing homework arrives, and until then tapping the video row does
     * nothing.
     */
    private String videoUrl = "";

    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the same request. The spinner is stopped only by
                // successTeacherMain or failTeacherMain.
                initData();
            }
        });
    }

    @Override
    public void initData() {
        // Unlike the student tab, this requests even when the user id is empty.
        new TeacherGet().getMainTeacher(App.getUserid(), this);
    }

    @Override
    public void initClick() {
        open(walletLl, WalletActivity_.intent(getActivity()).get(), false);
        open(courseLl, TeacherCourseActivity_.intent(getActivity()).get(), false);
        // The teacherId extra is captured here from the user id at setup time, not at tap time.
        open(orderLl, TeacherOrderActivity_.intent(getActivity()).extra("teacherId", App.getUserid()).get(), false, unreadOrderTv);
        open(storyLl, StoryListActivity_.intent(getActivity()).get(), false);
        open(parentLl, ParentActivity_.intent(getActivity()).get(), false);
        open(workMoreTv, TeacherWorkActivity_.intent(getActivity()).get(), false);
        open(lookCommendBtn, CommendListActivity_.intent(getActivity()).extra("teacherId", App.getUserid()).get(), false);
        // The chat entry hides the badge that both "msg6" and "message" raise.
        open(chatImage, HelpActivity_.intent(getActivity()).get(), false, unreadAddressLable);
        workVideoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first reply, or when the homework has no video, are ignored.
                if (!TextUtils.isEmpty(videoUrl)) {
                    startActivity(new Intent(getActivity(), PLVideoTextureActivity.class).putExtra("videoPath", videoUrl));
                }
            }
        });
    }

    @Subscriber(tag = "msg4")
    public void getMsg4(String msg) {
        unreadOrderTv.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = "msg6")
    public void getMsg6(String msg) {
        unreadAddressLable.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = "message")
    public void getMessage(String msg) {
        unreadAddressLable.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successTeacherMain(Map<String, Object> map) {
        // Returns when the views are unbound; failTeacherMain uses the same guard before touching
        // the spinner.
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        starImage.setImageResource(MainFragment.starImage("" + map.get("star")));
        xiaoguoTv.setText("" + map.get("rank1"));
        fuwuTv.setText("" + map.get("rank2"));
        Map<String, Object> comment = (Map<String, Object>) map.get("comment");
        // The evaluation block shows only when "comment" is present and has an id; otherwise the
        // empty-state text shows instead.
        boolean hasComment = comment != null && comment.get("id") != null;
        commendLl.setVisibility(hasComment ? View.VISIBLE : View.GONE);
        commendNotTv.setVisibility(hasComment ? View.GONE : View.VISIBLE);
        if (hasComment) {
            headImage.setImageURI(Uri.parse("" + comment.get("head_pic")));
            commendNameTv.setText("" + comment.get("name"));
            commendCourseTv.setText("" + comment.get("course_name"));
            timeTv.setText("" + comment.get("add_time"));
            contentTv.setText("" + comment.get("content"));
            SimpleDraweeView[] images = {commendImage1, commendImage2, commendImage3};
            boolean anyImage = false;
            // Each slot shows only when its URL text is non-empty, and the row hides when none
            // does. For example, with "i1" set and "i2" and "i3" empty, slot 1 shows, slots 2 and
            // 3 are gone, and the row is visible.
            for (int i = 0; i < images.length; i++) {
                String url = "" + comment.get("i" + (i + 1));
                images[i].setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
                images[i].setImageURI(Uri.parse(url));
                anyImage |= !TextUtils.isEmpty(url);
            }
            commendImageLl.setVisibility(anyImage ? View.VISIBLE : View.GONE);
        }
        Map<String, Object> work = (Map<String, Object>) map.get("work");
        boolean hasWork = work != null && work.get("id") != null;
        workLl.setVisibility(hasWork ? View.VISIBLE : View.GONE);
        workNotTv.setVisibility(hasWork ? View.GONE : View.VISIBLE);
        if (hasWork) {
            workDayTv.setText("" + work.get("arrange_day"));
            workMonthTv.setText(work.get("arrange_month") + "月");
            problemTv.setText("" + work.get("work"));
            workStudentImage.setImageURI(Uri.parse("" + work.get("student_head_pic")));
            // Stored for the click handler. The video row is hidden when the URL text is empty.
            videoUrl = "" + work.get("video_url");
            workVideoRl.setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
            videoImage.setImageURI(Uri.parse("" + work.get("video_img")));
            workContentTv.setText("" + work.get("work_content"));
            // The teacher's feedback block shows only when the rank text is non-empty.
            boolean scored = !TextUtils.isEmpty("" + work.get("rank"));
            workCommnedLl.setVisibility(scored ? View.VISIBLE : View.GONE);
            if (scored) {
                int[] flowers = {R.mipmap.work_commend_flower1, R.mipmap.work_commend_flower2, R.mipmap.work_commend_flower3,
                        R.mipmap.work_commend_flower4, R.mipmap.work_commend_flower5};
                workTeacherImage.setImageURI(Uri.parse("" + work.get("teacher_head_pic")));
                workTeacherTv.setText("" + work.get("realname"));
                // The rank must parse as a number. It is truncated to an int, clamped to 1..5 and
                // shifted to a 0-based index. For example, "3.7" gives 3 and flower3, "0" clamps
                // to flower1, and "9" clamps to flower5.
                workFlowerImage.setImageResource(flowers[Math.max(1, Math.min(5, (int) Double.parseDouble("" + work.get("rank")))) - 1]);
                workCommendTv.setText("" + work.get("comment_content"));
                workTimeTv.setText("" + work.get("eva_time"));
            }
        }
        // Without a "banner" entry the banner keeps whatever it last showed.
        if (map.get("banner") != null) {
            MainFragment.showBanner(mainBanner, (List<Map<String, Object>>) map.get("banner"));
        }
    }

    @Override
    public void failTeacherMain(String msg) {
        // Stops the spinner even on failure, so a failed pull-to-refresh does not leave it
        // spinning.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
