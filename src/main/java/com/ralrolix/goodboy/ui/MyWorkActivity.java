/*
 * Hosts two homework tabs, unfinished and finished, each a fragment paged by a ViewPager and
 * labelled by a TabLayout. Titles and fragments are kept in two parallel lists, so index i in one
 * belongs with index i in the other inside HomeTitleAdapter.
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
import com.ralrolix.goodboy.fragments.WorkCompleteFragment_;
import com.ralrolix.goodboy.fragments.WorkFragment_;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_work)
public class MyWorkActivity extends BaseActivity{

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.work_tablayout)
    TabLayout tabLayout;
    @ViewById(R.id.work_viewpager)
    ViewPager viewPager;

    private List<String> titles = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xfffffffe,1);
        StatusBarUtil.setLightMode(this);

        titleTv.setText("我的作业");
        titles.add("未完成作业");
        titles.add("已完成作业");
        // Fragments are added in the same order as the titles above, so each tab label matches its
        // page.
        fragments.add(WorkFragment_.builder().build());
        fragments.add(WorkCompleteFragment_.builder().build());
        HomeTitleAdapter adapter = new HomeTitleAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager takes the tab labels from the adapter, so it has to follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With only two pages, a limit of 2 keeps both fragments alive when the user switches
        // tabs.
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
