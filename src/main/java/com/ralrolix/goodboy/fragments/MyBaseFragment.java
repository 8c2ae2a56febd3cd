package com.ralrolix.goodboy.fragments;

import android.support.v4.app.Fragment;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Every tab and page's base: runs the hooks in the order before, initView, initData, initClick.
 */
@EFragment
public abstract class MyBaseFragment extends Fragment {

    @AfterInject
    public void before() {
    }

    @AfterViews
    public void init() {
        initView();
        initData();
        initClick();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initClick() {
    }
}
