/*
 * Screen whose own code only sets a near-white status bar with light-mode icons in initView, while
 * before defers to BaseActivity.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_publish)
public class PublishActivity extends BaseActivity{

	@Override
	public void before() {
		super.before();
	}

	@Override
	public void initView() {
		StatusBarUtil.setColor(PublishActivity.this, 0xfffffffe, 1);
		StatusBarUtil.setLightMode(PublishActivity.this);
	}
}
