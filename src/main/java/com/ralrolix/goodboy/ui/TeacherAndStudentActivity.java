/*
 * Shows two tabbed pages, each a fragment built with the studentId extra from the launching
 * intent. The titles and fragments lists are paired by index and handed to HomeTitleAdapter, which
 * backs the ViewPager that the TabLayout follows.
 */
package com.ralrolix.goodboy.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.HomeTitleAdapter;
import com.ralrolix.goodboy.fragments.TeacherCompleteFragment_;
import com.ralrolix.goodboy.fragments.TeacherNotFragment_;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_and_student)
public class TeacherAndStudentActivity extends BaseActivity {
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.course_tablayout)
    TabLayout tabLayout;
    @ViewById(R.id.course_viewpager)
    ViewPager viewPager;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    /**
     * titles and fragments must keep the same length and order, because title i labels fragment i.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(TeacherAndStudentActivity.this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("上课提醒");
        titles.add("提醒课程");
        titles.add("已上课");
        // If the extra is absent this is null, and null is passed as it is to both fragments.
        String studentId = getIntent().getStringExtra("studentId");
        fragments.add(TeacherNotFragment_.builder().arg("studentId",studentId).build());
        fragments.add(TeacherCompleteFragment_.builder().arg("studentId",studentId).build());
        HomeTitleAdapter titleAdapter = new HomeTitleAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(titleAdapter);
        // Tab labels come from the adapter, so the adapter has to be set before this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With only two pages, this keeps both fragments' views alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
