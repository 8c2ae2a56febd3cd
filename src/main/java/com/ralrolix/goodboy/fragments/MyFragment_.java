/*
 * Adds view binding and lifecycle wiring to MyFragment. In onCreate, this object registers as a
 * view-change listener on its own notifier and before() runs. onCreateView keeps the root view in
 * contentView_. onViewCreated then fires the notifier, so onViewChanged looks up each widget field
 * by id under that root and finally calls init(). onDestroyView clears the root and every widget
 * field, and FragmentBuilder_ creates instances that carry an arguments bundle.
 */
package com.ralrolix.goodboy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.widget.FlexibleScrollView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFragment_ extends MyFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy, and the only place internalFindViewById searches; it is
     * null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Owned by this instance: the listener registered during onCreate attaches here, and
     * onViewCreated fires it once the root view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration inside init_ lands on it; the
        // previous notifier is put back afterwards so other components' setup is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so before() executes ahead of the parent's onCreate
        // body.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of failing when no root exists; the cast is unchecked, so a
        // mismatched widget type only fails where the result is assigned.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins; otherwise fragment_my is inflated with
        // attachToRoot false, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and each bound widget lets detached views be collected while the
        // fragment instance lives on; the fields are filled again by the next onViewChanged.
        contentView_ = null;
        mScrollView = null;
        settingLl = null;
        headRl = null;
        leaveImage = null;
        workImage = null;
        orderImage = null;
        courseImage = null;
        followLl = null;
        helpLl = null;
        shareLl = null;
        shopLl = null;
        headImage = null;
        nameTv = null;
        pointTv = null;
        unreadLeaveTv = null;
        unreadOrderTv = null;
        unreadWorkTv = null;
        registerLl = null;
        yearTv = null;
        fengcaiLl = null;
        fansTv = null;
        followTv = null;
        pointRl = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        before();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, once contentView_ is set, which triggers onViewChanged
        // below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the inflated layout leaves its field null.
        mScrollView = hasViews.internalFindViewById(R.id.flexible_scroll_vew);
        settingLl = hasViews.internalFindViewById(R.id.setting_ll);
        headRl = hasViews.internalFindViewById(R.id.head_rl);
        leaveImage = hasViews.internalFindViewById(R.id.my_leave_image);
        workImage = hasViews.internalFindViewById(R.id.my_work_image);
        orderImage = hasViews.internalFindViewById(R.id.my_order_image);
        courseImage = hasViews.internalFindViewById(R.id.my_course_image);
        followLl = hasViews.internalFindViewById(R.id.my_follow_ll);
        helpLl = hasViews.internalFindViewById(R.id.my_help_ll);
        shareLl = hasViews.internalFindViewById(R.id.my_share_ll);
        shopLl = hasViews.internalFindViewById(R.id.my_shop_ll);
        headImage = hasViews.internalFindViewById(R.id.my_head_image);
        nameTv = hasViews.internalFindViewById(R.id.my_name_tv);
        pointTv = hasViews.internalFindViewById(R.id.my_point_tv);
        unreadLeaveTv = hasViews.internalFindViewById(R.id.unread_leave_number);
        unreadOrderTv = hasViews.internalFindViewById(R.id.unread_order_number);
        unreadWorkTv = hasViews.internalFindViewById(R.id.unread_work_number);
        registerLl = hasViews.internalFindViewById(R.id.my_register_ll);
        yearTv = hasViews.internalFindViewById(R.id.my_year_tv);
        fengcaiLl = hasViews.internalFindViewById(R.id.my_fencai_ll);
        fansTv = hasViews.internalFindViewById(R.id.my_fans_tv);
        followTv = hasViews.internalFindViewById(R.id.my_follow_tv);
        pointRl = hasViews.internalFindViewById(R.id.my_point_rl);
        // init() runs last so every widget field above is already assigned when it is called.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MyFragment> {


        @Override
        public MyFragment build() {
            MyFragment_ fragment_ = new MyFragment_();
            // args is the bundle the builder base class collected; setting it here makes it
            // readable through getArguments() in the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
