/*
 * Lets the user finish an activity by dragging its screen in from the left edge. attachToActivity
 * moves the window content into this layout, and ViewDragHelper then moves that content sideways.
 * Only edge drags capture it, because tryCaptureView refuses and onEdgeDragStarted does the
 * capture. On release the content settles either fully right or back to 0, computeScroll keeps the
 * settling going frame by frame, and reaching the full width finishes the activity with no
 * transition.
 */
package com.ralrolix.goodboy.jiguang.chat.utils.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe back: wraps an activity's window content; dragging it from the left edge past a third of
 * the width (or flinging it right) slides the screen away and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Created in the constructor with tracking for the left edge only.
     */
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    /**
     * When this is false, touches pass through and no drag can start.
     */
    private boolean enable = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    /**
     * Moves the activity's window content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child moves into this layout, and this layout takes its place in the
        // decor, so all window content is drawn inside it.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the screen out to the right; the activity finishes when it is gone.
     */
    public void scrollToFinishActivity() {
        if (content != null) {
            // smoothSlideViewTo relies on computeScroll to continue the animation; invalidate
            // triggers the first frame.
            dragHelper.smoothSlideViewTo(content, getWidth(), 0);
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the drag helper receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (content != null) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the full width, so it cannot be dragged off to the
            // left.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The isFinishing check makes finish run only once, even if the full-width position is
            // reported more than once.
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward velocity, or a release past a third of the width, slides the screen
            // out. On a 1080 px view, a slow release at 400 px settles to 1080 and finishes; at
            // 300 px it returns to 0.
            int left = xvel > 0 || releasedChild.getLeft() > getWidth() / 3 ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
