/*
 * Shows the teacher's own profile screen, with widgets bound by @ViewById from
 * fragment_my_teacher. initData asks StudentGet for the current user's profile and passes this
 * fragment as the StudentProfileView callback, and successProfile fills the avatar, name,
 * signature and counts from the returned map. initClick makes each row or label open a matching
 * activity. Tagged event-bus subscribers let other code push a new avatar URL, request a profile
 * reload, or show the unread marker on the leave row. Bus registration happens in before() and is
 * removed in onDestroy.
 */
package com.ralrolix.goodboy.fragments;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.FansActivity_;
import com.ralrolix.goodboy.ui.HelpActivity_;
import com.ralrolix.goodboy.ui.MyFengcaiActivity_;
import com.ralrolix.goodboy.ui.MyFollowActivity_;
import com.ralrolix.goodboy.ui.RenzhenActivity_;
import com.ralrolix.goodboy.ui.SettingActivity_;
import com.ralrolix.goodboy.ui.ShareActivity_;
import com.ralrolix.goodboy.ui.TeacherLeaveActivity_;
import com.ralrolix.goodboy.ui.TeacherMsgActivity_;
import com.ralrolix.goodboy.ui.TeacherPersonActivity_;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_my_teacher)
public class MyTeacherFragment extends MyBaseFragment implements StudentProfileView {

    @ViewById(R.id.my_person_ll)
    LinearLayout personLl;
    @ViewById(R.id.my_renzhen_ll)
    LinearLayout renzhenLl;

    @ViewById(R.id.teacher_head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.my_teacher_set_rl)
    RelativeLayout setRl;

    @ViewById(R.id.teacher_name_tv)
    TextView nameTv;
    @ViewById(R.id.teacher_sign_tv)
    TextView signTv;

    @ViewById(R.id.my_teacher_swipe)
    MySwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.unread_leave_number)
    TextView unreadLeaveTv;

    @ViewById(R.id.my_exper_ll)
    LinearLayout experLl;
    @ViewById(R.id.my_leave_ll)
    LinearLayout leaveLl;
    @ViewById(R.id.my_share_ll)
    LinearLayout shareLl;
    @ViewById(R.id.my_service_ll)
    LinearLayout serviceLl;
    @ViewById(R.id.my_persion_ll)
    LinearLayout persionLl;
    @ViewById(R.id.my_fencai_ll)
    LinearLayout fengcaiLl;
    @ViewById(R.id.my_fans_tv)
    TextView fansTv;

    @ViewById(R.id.my_follow_tv)
    TextView followTv;

    @Override
    public void before(){
        super.before();
        // Registers with the default bus so the @Subscriber methods below receive tagged events;
        // this is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        // The refresh callback fetches nothing: it posts setRefreshing(false) 2000 ms later on a
        // Handler bound to the calling thread, so the spinner shows for about two seconds.
        swipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                System.out.println("debug:onRefresh");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        System.out.println("debug:stopRefresh");
                    }
                }, 2000);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = "+distance);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
    }

    @Override
    public void initData() {
        // Passing this as the view means the outcome is delivered to successProfile or failProfile
        // below.
        new StudentGet().getUserProfile(App.getUserid(),this);
    }

    @Override
    public void initClick() {
        // Each handler builds its intent from getActivity() at click time, which assumes the
        // fragment is still attached when the click arrives.
        fengcaiLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MyFengcaiActivity_.intent(getActivity()).get());
            }
        });
        serviceLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(HelpActivity_.intent(getActivity()).get());
            }
        });
        shareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ShareActivity_.intent(getActivity()).get());
            }
        });
        // personLl and persionLl both open TeacherPersonActivity_, giving two entry points to one
        // screen.
        personLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(TeacherPersonActivity_.intent(getActivity()).get());
            }
        });
        persionLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(TeacherPersonActivity_.intent(getActivity()).get());
            }
        });
        renzhenLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RenzhenActivity_.intent(getActivity()).get());
            }
        });
        setRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SettingActivity_.intent(getActivity()).get());
            }
        });
        experLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(TeacherMsgActivity_.intent(getActivity()).get());
            }
        });
        leaveLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unread badge is hidden as soon as the row is tapped, before the leave screen
                // opens; the next msg5 event shows it again.
                unreadLeaveTv.setVisibility(View.GONE);
                startActivity(TeacherLeaveActivity_.intent(getActivity()).get());
            }
        });
        fansTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(FansActivity_.intent(getActivity()).get());
            }
        });
        followTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MyFollowActivity_.intent(getActivity()).get());
            }
        });
    }
    @Subscriber(tag = "headurl")
    public void updateHead(String url) {
        headImage.setImageURI(Uri.parse(url));
    }
    @Subscriber(tag = "update1")
    public void updateProfile(String msg) {
        if (!TextUtils.isEmpty(App.getUserid())) {
            new StudentGet().getUserProfile(App.getUserid(), this);
        }
    }
    @Subscriber(tag = "msg5")
    public void getMsg5(String msg) {
            unreadLeaveTv.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Balances the register in before(); without it the bus would still hold this fragment as
        // a subscriber after destruction.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void successProfile(Map<String, Object> map) {
        // Each value is joined to an empty string before the emptiness test, so non-string values
        // such as numeric counts can pass and be shown.
        if (!TextUtils.isEmpty(""+map.get("head_pic"))){
            // The query is appended to the stored address, so a value of a.jpg becomes
            // a.jpg?imageView2/2/w/200.
            headImage.setImageURI(Uri.parse(map.get("head_pic")+"?imageView2/2/w/200"));
        }
        if (!TextUtils.isEmpty(""+map.get("name"))){
            nameTv.setText(""+map.get("name"));
        }
        if (!TextUtils.isEmpty(""+map.get("signature"))){
            signTv.setText(""+map.get("signature"));
        }
        if (!TextUtils.isEmpty(""+map.get("fans"))){
            // Counts follow a fixed label and four spaces; a fans value of 12 shows as the label,
            // four spaces, then 12.
            this.fansTv.setText("粉丝    "+map.get("fans"));
        }
        if (!TextUtils.isEmpty(""+map.get("follows"))){
            this.followTv.setText("关注    "+map.get("follows"));
        }
    }

    @Override
    public void failProfile(String message) {

    }
}
