/*
 * Bare screen that shows the guide layout and only passes its before and initView hooks on to the
 * base class.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        super.initView();
    }
}
