/*
 * Shows the course layout; before only defers to BaseActivity, and initView sets nothing up.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;

/**
 * 课程界面
 */
@EActivity(R.layout.activity_couse)
public class CouseActivity extends BaseActivity {


    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {

    }





}
