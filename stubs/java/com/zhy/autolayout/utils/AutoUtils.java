// Stand-in for AutoLayout's com.zhy.autolayout.utils.AutoUtils.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    /** The manifest names no design width, so the layouts are taken as sized for the screen: nothing to scale. */
    public static void autoSize(View view) {
    }
}
