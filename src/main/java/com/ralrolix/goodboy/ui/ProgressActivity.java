package com.ralrolix.goodboy.ui;

import android.os.Bundle;

import com.ralrolix.goodboy.R;

/**
 * A plain waiting screen: a spinner and "加载中..."; Back closes it.
 */
public class ProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
    }
}
