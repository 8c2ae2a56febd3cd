/*
 * Binds a teacher home-screen fragment to its layout and the many view fields it uses, and hooks
 * that binding into the fragment lifecycle. In onCreate the fragment's own notifier is briefly
 * made current, so init_ registers this object as its view-change listener and runs before().
 * Later, onViewCreated fires that notifier, and onViewChanged looks up every view by id through
 * internalFindViewById, then calls init(). onDestroyView drops the root view and every bound
 * field. Instances come from builder(), which attaches the builder's arguments.
 */
package com.ralrolix.goodboy.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

public final class TeacherMainFragment_
    extends TeacherMainFragment
    implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier. Only listeners registered while it is the current notifier (during
     * onCreate) are told when this fragment's view is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used for id lookups. It is non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;

    /**
     * The swap must wrap init_, because registerOnViewChangedListener attaches to whichever
     * notifier is current. Restoring the previous notifier afterwards keeps other objects being
     * built at the same time from registering on this fragment's notifier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before the view exists or after it is torn down, so any field bound during that
     * window is null. The cast is unchecked: a wrong view type only fails where the caller uses
     * the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * A view returned by the superclass takes priority. The fixed layout is inflated only when
     * super returns null, and it is not attached to the container here because the framework
     * attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_teacher_main, container, false);
        }
        return contentView_;
    }

    /**
     * Clearing the root view and each bound field stops the fragment from keeping a detached view
     * tree alive while it stays in the back stack. These fields stay null until the next
     * onViewChanged binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        walletLl = null;
        courseLl = null;
        orderLl = null;
        storyLl = null;
        parentLl = null;
        mainBanner = null;
        chatImage = null;
        starImage = null;
        xiaoguoTv = null;
        fuwuTv = null;
        commendLl = null;
        commendNotTv = null;
        headImage = null;
        commendNameTv = null;
        commendCourseTv = null;
        timeTv = null;
        contentTv = null;
        commendImageLl = null;
        commendImage1 = null;
        commendImage2 = null;
        commendImage3 = null;
        lookCommendBtn = null;
        workMoreTv = null;
        workNotTv = null;
        workLl = null;
        workDayTv = null;
        workMonthTv = null;
        problemTv = null;
        workStudentImage = null;
        workVideoRl = null;
        videoImage = null;
        workContentTv = null;
        workCommnedLl = null;
        workTeacherImage = null;
        workTeacherTv = null;
        workFlowerImage = null;
        workCommendTv = null;
        workTimeTv = null;
        unreadAddressLable = null;
        unreadOrderTv = null;
    }

    /**
     * Runs inside onCreate's notifier swap, before super.onCreate, so before() sees arguments but
     * no views yet.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        before();
    }

    /**
     * Notifying after super.onViewCreated means contentView_ is already set. The lookups in
     * onViewChanged therefore resolve against the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder whose build() creates this subclass rather than the plain fragment, so the binding
     * lifecycle above is active.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Each lookup yields null if the layout lacks that id. init() runs last so it can rely on
     * every field already being assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.main_swipe_layout));
        walletLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_wallet_ll));
        courseLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_course_ll));
        orderLl = ((RelativeLayout) hasViews.internalFindViewById(R.id.teacher_order_ll));
        storyLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_story_ll));
        parentLl = ((LinearLayout) hasViews.internalFindViewById(R.id.main_parent_ll));
        mainBanner = ((ConvenientBanner) hasViews.internalFindViewById(R.id.main_banner));
        chatImage = ((ImageView) hasViews.internalFindViewById(R.id.main_chat_image));
        starImage = ((ImageView) hasViews.internalFindViewById(R.id.teacher_star_image));
        xiaoguoTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_xiaoguo_tv));
        fuwuTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_fuwu_tv));
        commendLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_commend_ll));
        commendNotTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_commend_no_tv));
        headImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_commend_head_image));
        commendNameTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_commend_name_tv));
        commendCourseTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_commend_course_tv));
        timeTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_commend_time_tv));
        contentTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_commend_content_tv));
        commendImageLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_commend_image_ll));
        commendImage1 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_commend_image1));
        commendImage2 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_commend_image2));
        commendImage3 = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_commend_image3));
        lookCommendBtn = ((ImageView) hasViews.internalFindViewById(R.id.teacher_commend_look_btn));
        workMoreTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_more_tv));
        workNotTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_not_tv));
        workLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_work_ll));
        workDayTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_day_tv));
        workMonthTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_month_tv));
        problemTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_problem_tv));
        workStudentImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_work_student_image));
        workVideoRl = ((RelativeLayout) hasViews.internalFindViewById(R.id.teacher_work_video_rl));
        videoImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_work_video_image));
        workContentTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_content_tv));
        workCommnedLl = ((LinearLayout) hasViews.internalFindViewById(R.id.teacher_work_commend_ll));
        workTeacherImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.teacher_work_teacher_image));
        workTeacherTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_teacher_tv));
        workFlowerImage = ((ImageView) hasViews.internalFindViewById(R.id.teacher_work_flower_image));
        workCommendTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_commend_tv));
        workTimeTv = ((TextView) hasViews.internalFindViewById(R.id.teacher_work_time_tv));
        unreadAddressLable = ((TextView) hasViews.internalFindViewById(R.id.unread_address_number));
        unreadOrderTv = ((TextView) hasViews.internalFindViewById(R.id.unread_order_number));
        init();
    }

    /**
     * Builder type argument is this subclass, so chained argument setters keep returning
     * FragmentBuilder_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TeacherMainFragment_.FragmentBuilder_, TeacherMainFragment>
    {


        /**
         * Arguments collected on the builder are set before the fragment is returned, so they are
         * available when before() runs in onCreate.
         */
        @Override
        public TeacherMainFragment build() {
            TeacherMainFragment_ fragment_ = new TeacherMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
