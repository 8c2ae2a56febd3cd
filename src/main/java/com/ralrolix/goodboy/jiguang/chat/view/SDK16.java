/*
 * Wraps the API 16 View.postOnAnimation so an action runs on the next animation frame.
 */
package com.ralrolix.goodboy.jiguang.chat.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 版本适配工具类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

}
