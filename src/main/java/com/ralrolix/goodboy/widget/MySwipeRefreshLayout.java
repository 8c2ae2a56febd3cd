/*
 * Pull-to-refresh container that moves a header strip and one content view together. The
 * constructor adds a header strip 64 dp tall as the first child, and the first other child is
 * treated as the content. Touches are intercepted only when the content cannot scroll further up
 * and the finger has moved down by more than the touch slop. onTouchEvent then turns the drag into
 * an offset, which moveTo applies to both views and which is reported to the listener. The
 * refreshing flag blocks all pulling until setRefreshing(false). A qualifying release or a call to
 * setRefreshing(true) sets that flag.
 */
package com.ralrolix.goodboy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh around one content view. Pulling down while the content is at its top moves
 * the content and the header view down; past the header's height the listener hears
 * onPullEnable(true) and releasing there starts refreshing (onRefresh). setRefreshing(false)
 * hides the header again.
 */
public class MySwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    /**
     * Half of the finger's travel beyond the slop becomes offset, so the content moves more slowly
     * than the finger.
     */
    private static final float DRAG_RATE = 0.5f;
    private final FrameLayout headerContainer;
    /**
     * 64 dp in pixels, for example 128 px at density 2. It is also the pull threshold, and twice
     * this value is the largest offset.
     */
    private final int headerHeight;
    private final int touchSlop;
    private OnPullRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    /**
     * The last value sent through onPullEnable, so the listener hears only changes.
     */
    private boolean pullEnable;
    private float initialDownY;
    /**
     * Current content offset in pixels, kept so that content added later starts at the same place.
     */
    private int offset;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (64 * context.getResources().getDisplayMetrics().density);
        headerContainer = new FrameLayout(context);
        // The header is added before any content, and getTarget tells it apart by identity, not by
        // position.
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        moveTo(0);
    }

    public void setHeaderView(View view) {
        headerContainer.removeAllViews();
        // A null view just leaves the header empty.
        if (view != null) {
            headerContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true keeps the header shown (without calling onRefresh), false hides it.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Cleared without calling onPullEnable, so the next pull past the threshold reports true
        // again.
        pullEnable = false;
        moveTo(refreshing ? headerHeight : 0);
    }

    private View getTarget() {
        // The first child other than the header is the content; any further children are never
        // moved.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        // An argument of -1 asks whether the content can still scroll toward its top; with no
        // content, the layout counts as being at the top.
        return target != null && target.canScrollVertically(-1);
    }

    private void moveTo(int distance) {
        offset = distance;
        // At offset 0 the header sits its full height above the top edge, and at headerHeight it
        // is fully shown. For example, a 128 px header at offset 64 is shifted up by 64 px, so its
        // lower half shows.
        headerContainer.setTranslationY(distance - headerHeight);
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(distance);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != headerContainer) {
            // Lines up content added during a pull or a refresh with the header.
            child.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Leaves the gesture to the content while it can still scroll up, and refuses it during a
        // refresh.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts; moving up never intercepts.
                if (ev.getY() - initialDownY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                // Claims the gesture when no child did, so the following moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - initialDownY;
                if (!beingDragged && dy > touchSlop) {
                    beingDragged = true;
                }
                if (beingDragged) {
                    // Example with a 16 px slop and a 128 px header: a finger 280 px down gives
                    // (280 - 16) * 0.5 = 132, past the threshold. A finger 600 px down would give
                    // 292, which is capped at 256.
                    int distance = (int) Math.max(0, (dy - touchSlop) * DRAG_RATE);
                    distance = Math.min(distance, headerHeight * 2);
                    moveTo(distance);
                    if (listener != null) {
                        listener.onPullDistance(distance);
                    }
                    boolean enable = distance >= headerHeight;
                    if (enable != pullEnable) {
                        pullEnable = enable;
                        if (listener != null) {
                            listener.onPullEnable(enable);
                        }
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an up event after a pull past the threshold starts a refresh; a cancel or a
                // short pull springs back through setRefreshing(false).
                boolean start = beingDragged && pullEnable && ev.getActionMasked() == MotionEvent.ACTION_UP;
                beingDragged = false;
                if (start) {
                    // setRefreshing runs first, so the header is already held in view and
                    // pullEnable cleared when the listener starts its work.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
        }
        return false;
    }
}
