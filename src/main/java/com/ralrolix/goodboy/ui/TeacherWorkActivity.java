/*
 * Shows a student homework screen with three tabs, each backed by its own fragment and switched
 * through a ViewPager linked to a TabLayout. initView builds the titles and fragments as parallel
 * lists and hands both to HomeTitleAdapter; the only listener closes the screen.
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
import com.ralrolix.goodboy.fragments.TeacherWorkComendFragment_;
import com.ralrolix.goodboy.fragments.TeacherWorkCompleteFragment_;
import com.ralrolix.goodboy.fragments.TeacherWorkNotFragment_;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_work)
public class TeacherWorkActivity extends BaseActivity {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.work_tablayout)
    TabLayout tabLayout;
    @ViewById(R.id.work_viewpager)
    ViewPager viewPager;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("学生作业");
        titles.add("未完成作业");
        titles.add("已完成作业");
        titles.add("已点评作业");

        // Fragments are added in the same order as the titles above, since both lists go to the
        // adapter together; reordering one list without the other pairs tabs with the wrong page.
        fragments.add(TeacherWorkNotFragment_.builder().build());
        fragments.add(TeacherWorkComendFragment_.builder().build());
        fragments.add(TeacherWorkCompleteFragment_.builder().build());
        HomeTitleAdapter adapter = new HomeTitleAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Comes after setAdapter, because the tabs are created from the pager's adapter at this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives the three tabs equal width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A limit of 2 keeps up to two pages on either side of the current one, so with three
        // pages none is destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
