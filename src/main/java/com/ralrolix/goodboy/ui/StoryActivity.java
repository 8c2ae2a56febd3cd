/*
 * Binds the story layout to a BaseActivity screen whose hooks only call the base before step and
 * leave initView empty.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_story)
public class StoryActivity extends BaseActivity {
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {

    }
}
