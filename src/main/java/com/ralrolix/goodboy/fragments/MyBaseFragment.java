package com.ralrolix.goodboy.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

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

    /**
     * A tap on the view hides the given unread badges and opens the screen.
     */
    protected void open(View view, final Intent intent, final TextView... badges) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TextView badge : badges) {
                    badge.setVisibility(View.GONE);
                }
                startActivity(intent);
            }
        });
    }
}
