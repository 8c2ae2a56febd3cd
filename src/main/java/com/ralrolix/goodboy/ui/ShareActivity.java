/*
 * Hosts the share poster. It sets the title bar, places a new ShareFragment in the share
 * container, and closes the screen from the back area.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.fragments.ShareFragment_;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The share poster screen: it hosts ShareFragment, which shows the poster and offers to save or
 * share it.
 */
@EActivity(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("分享");
        // replace removes whatever sits in the container first, so the poster fragment is the only
        // one shown there. commit applies the change asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.share_contaner, new ShareFragment_()).commit();
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
