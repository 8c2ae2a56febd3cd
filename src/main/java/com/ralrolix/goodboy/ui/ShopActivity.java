/*
 * Binds the shop layout to a BaseActivity screen and adds no behaviour of its own.
 */
package com.ralrolix.goodboy.ui;

import com.ralrolix.goodboy.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_shop)
public class ShopActivity extends BaseActivity {
}
