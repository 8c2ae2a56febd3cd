/*
 * Declares what an activity exposes for swipe-to-go-back: turning it on or off, finishing by
 * scrolling, and handing out its SwipeBackLayout.
 */
package com.ralrolix.goodboy.jiguang.chat.utils.swipeback.app;

import com.ralrolix.goodboy.jiguang.chat.utils.swipeback.SwipeBackLayout;

public interface SwipeBackActivityBase {
    /**
     * 设置滑动返回是否可用
     */
    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();

    /**
     * 返回滑动返回的控件，以便控制滑动返回是否可用
     *
     * @return SwipeBackLayout, 滑动返回的控件
     */
    SwipeBackLayout getSwipeBackLayout();
}
