/*
 * Extends MainFragment to bind its views and call its setup hooks at the right points of the
 * fragment lifecycle. onCreate makes this instance's notifier current while init_ registers the
 * fragment and calls before(), then restores the previous notifier. onCreateView keeps the root
 * view in contentView_. onViewCreated then notifies onViewChanged, which looks up each view field
 * through internalFindViewById before calling init(). onDestroyView drops the root and those
 * references, and builder() creates instances with arguments attached.
 */
package com.ralrolix.goodboy.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_ extends MainFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance. Registration in init_ goes to whichever notifier is current, so this
     * one must be current during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView, so internalFindViewById returns null at
     * those times.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces, and that one is restored afterwards.
        // This keeps the registration tied to this fragment alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so before() runs ahead of the base class's own
        // onCreate work.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T. A mismatch shows up as a
        // ClassCastException at the assignment in onViewChanged.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. The default layout is inflated with
        // attachToRoot false because the fragment manager adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_main_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Each reference is cleared after super.onDestroyView, so a fragment that outlives its
        // view holds no detached views. They are assigned again in the next onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        mainBanner = null;
        liveViewpager = null;
        swipeRefreshLayout = null;
        yueRl1 = null;
        yueRl2 = null;
        yueRl3 = null;
        storyLl = null;
        parentLl = null;
        liveLl = null;
        oldStoryTv = null;
        storyImage = null;
        storyContentTv = null;
        storyTitleTv = null;
        yueStarImage1 = null;
        yueNameTv1 = null;
        yueDescTv1 = null;
        yueHeadImage1 = null;
        yueHeadImage2 = null;
        yueNameTv2 = null;
        yueStarImage2 = null;
        yueDescTv2 = null;
        yueHeadImage3 = null;
        yueNameTv3 = null;
        yueStarImage3 = null;
        yueDescTv3 = null;
        parentImage2 = null;
        parentTitleTv2 = null;
        parentContentTv2 = null;
        parentImage1 = null;
        parentTitleTv1 = null;
        parentContentTv1 = null;
        parentLl1 = null;
        parentLl2 = null;
        classLl = null;
        unreadAddressLable = null;
        yueLl = null;
        testImage = null;
        mainChatImage = null;
        goodRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier current at this moment, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        before();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when contentView_ already holds the root, so the lookups
        // in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainFragment_.FragmentBuilder_ builder() {
        return new MainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id. The fields are assigned in order,
        // and all of them before init() runs.
        mainBanner = ((ConvenientBanner) hasViews.internalFindViewById(R.id.main_banner));
        liveViewpager = ((ViewPager) hasViews.internalFindViewById(R.id.main_live_viewpager));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.main_swipe_layout));
        yueRl1 = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_yue_rl1));
        yueRl2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_yue_rl2));
        yueRl3 = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_yue_rl3));
        storyLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_story_ll));
        parentLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_parent_ll));
        liveLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_live_ll));
        oldStoryTv = ((TextView) hasViews.internalFindViewById(R.id.old_story_tv));
        storyImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_story_bg_image));
        storyContentTv = ((TextView) hasViews.internalFindViewById(R.id.main_story_content_tv));
        storyTitleTv = ((TextView) hasViews.internalFindViewById(R.id.main_story_titlt_tv));
        yueStarImage1 = ((ImageView) hasViews.internalFindViewById(R.id.main_yue_star_image1));
        yueNameTv1 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_name_tv1));
        yueDescTv1 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_desc_tv1));
        yueHeadImage1 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_yue_head1));
        yueHeadImage2 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_yue_head2));
        yueNameTv2 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_name_tv2));
        yueStarImage2 = ((ImageView) hasViews.internalFindViewById(R.id.main_yue_star_image2));
        yueDescTv2 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_desc_tv2));
        yueHeadImage3 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_yue_head3));
        yueNameTv3 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_name_tv3));
        yueStarImage3 = ((ImageView) hasViews.internalFindViewById(R.id.main_yue_star_image3));
        yueDescTv3 = ((TextView) hasViews.internalFindViewById(R.id.mian_yue_desc_tv3));
        parentImage2 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_parent_image2));
        parentTitleTv2 = ((TextView) hasViews.internalFindViewById(R.id.main_parent_title2));
        parentContentTv2 = ((TextView) hasViews.internalFindViewById(R.id.main_parent_content2));
        parentImage1 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.main_parent_image1));
        parentTitleTv1 = ((TextView) hasViews.internalFindViewById(R.id.main_parent_title1));
        parentContentTv1 = ((TextView) hasViews.internalFindViewById(R.id.main_parent_content1));
        parentLl1 = ((LinearLayout) hasViews.internalFindViewById(R.id.parent_ll1));
        parentLl2 = ((LinearLayout) hasViews.internalFindViewById(R.id.parent_ll2));
        classLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_class_ll));
        unreadAddressLable = ((TextView) hasViews.internalFindViewById(R.id.unread_address_number));
        yueLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_yue_ll));
        testImage = ((ImageView) hasViews.internalFindViewById(R.id.main_test_image));
        mainChatImage = ((ImageView) hasViews.internalFindViewById(R.id.main_chat_image));
        goodRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.main_good_recycler));
        // Called only after every view field has been assigned, so init() can use any of them.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<MainFragment_.FragmentBuilder_, MainFragment> {

        @Override
        public MainFragment build() {
            // Always creates the subclass so that view binding and the setup hooks take place.
            // args is the Bundle built up through the FragmentBuilder calls.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
