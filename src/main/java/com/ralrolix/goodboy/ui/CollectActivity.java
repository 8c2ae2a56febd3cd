/*
 * Hosts three collection lists (articles, stories and followed teachers) under one title bar.
 * FragmentTabUtils receives the radio group, the fragments and the container, and switches the
 * shown fragment as radio buttons are checked.
 */
package com.ralrolix.goodboy.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.fragments.FollowArticleFragment_;
import com.ralrolix.goodboy.fragments.FollowStoryFragment_;
import com.ralrolix.goodboy.fragments.FollowTeacherFragment_;
import com.ralrolix.goodboy.utils.FragmentTabUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * My collections: articles, stories and teachers, switched by a radio group.
 */
@EActivity(R.layout.activity_collect)
public class CollectActivity extends BaseActivity {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.collect_radiogp)
    RadioGroup radioGroup;

    @Override
    public void initView() {
        titleTv.setText("我的收藏");
        // New fragment instances are built on each creation and passed in this order: articles,
        // stories, teachers.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(FollowArticleFragment_.builder().build());
        fragments.add(FollowStoryFragment_.builder().build());
        fragments.add(FollowTeacherFragment_.builder().build());
        new FragmentTabUtils(this, getSupportFragmentManager(), radioGroup, fragments, R.id.collect_contaner, null, 0);
    }

    @Override
    public void initListener() {
        // The title bar's back area only closes this screen.
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
