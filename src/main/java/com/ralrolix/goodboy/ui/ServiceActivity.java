/*
 * Shows the activity_service layout with no data loading, listeners or view setup.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_service)
public class ServiceActivity extends BaseActivity {

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {

    }
}
