package com.ralrolix.goodboy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ralrolix.goodboy.App;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Every screen's base: it joins App's list of open screens while it lives, and runs the screens' hooks
 * in the order before, initView, initData, initListener.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity_(this);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().removeActivity_(this);
        super.onDestroy();
    }

    @AfterInject
    public void before() {
    }

    @AfterViews
    public void init() {
        initView();
        initData();
        initListener();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * Dims the screen behind a popup (bgAlpha below 1) or lights it again (1).
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
