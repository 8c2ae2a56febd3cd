package com.ralrolix.goodboy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the MyTeacherFragment view fields and sequences before() and init(). The
 * EventBus registration therefore happens during onCreate.
 */
public final class MyTeacherFragment_ extends MyTeacherFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily swaps in this fragment's notifier so that init_ registers with it. The
        // previous notifier is restored once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has run and again after onDestroyView.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_my_teacher only when the superclass returned no view. The fragment
            // manager attaches it, so attachToRoot is false.
            contentView_ = inflater.inflate(R.layout.fragment_my_teacher, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bound fields stay null from here until the next onViewChanged.
        contentView_ = null;
        personLl = null;
        renzhenLl = null;
        headImage = null;
        setRl = null;
        nameTv = null;
        signTv = null;
        swipeRefreshLayout = null;
        unreadLeaveTv = null;
        experLl = null;
        leaveLl = null;
        shareLl = null;
        serviceLl = null;
        persionLl = null;
        fengcaiLl = null;
        fansTv = null;
        followTv = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the EventBus registration in before() precedes the base
        // class's onCreate.
        before();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after onCreateView has stored contentView_, so the lookups below succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        personLl = hasViews.internalFindViewById(R.id.my_person_ll);
        renzhenLl = hasViews.internalFindViewById(R.id.my_renzhen_ll);
        headImage = hasViews.internalFindViewById(R.id.teacher_head_image);
        setRl = hasViews.internalFindViewById(R.id.my_teacher_set_rl);
        nameTv = hasViews.internalFindViewById(R.id.teacher_name_tv);
        signTv = hasViews.internalFindViewById(R.id.teacher_sign_tv);
        swipeRefreshLayout = hasViews.internalFindViewById(R.id.my_teacher_swipe);
        unreadLeaveTv = hasViews.internalFindViewById(R.id.unread_leave_number);
        experLl = hasViews.internalFindViewById(R.id.my_exper_ll);
        leaveLl = hasViews.internalFindViewById(R.id.my_leave_ll);
        shareLl = hasViews.internalFindViewById(R.id.my_share_ll);
        serviceLl = hasViews.internalFindViewById(R.id.my_service_ll);
        persionLl = hasViews.internalFindViewById(R.id.my_persion_ll);
        fengcaiLl = hasViews.internalFindViewById(R.id.my_fencai_ll);
        fansTv = hasViews.internalFindViewById(R.id.my_fans_tv);
        followTv = hasViews.internalFindViewById(R.id.my_follow_tv);
        // initView, initData and initClick can rely on the fields assigned above. This call
        // repeats on every view recreation.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MyTeacherFragment> {


        @Override
        public MyTeacherFragment build() {
            MyTeacherFragment_ fragment_ = new MyTeacherFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
