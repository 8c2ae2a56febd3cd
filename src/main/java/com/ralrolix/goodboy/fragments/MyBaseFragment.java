package com.ralrolix.goodboy.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.ui.LoginMainActivity_;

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
     * A tap on the view opens the screen, hiding the given unread badges first; a screen that needs a
     * login opens the login screen instead while nobody is logged in.
     */
    protected void open(View view, final Intent intent, final boolean needLogin, final TextView... badges) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin && TextUtils.isEmpty(App.getUserid())) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(LoginMainActivity_.intent(getActivity()).get());
                    return;
                }
                for (TextView badge : badges) {
                    badge.setVisibility(View.GONE);
                }
                startActivity(intent);
            }
        });
    }
}
