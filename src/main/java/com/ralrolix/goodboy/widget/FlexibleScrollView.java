/*
 * onTouchEvent tracks the last finger y and whether a stretch is running. The stretch moves the
 * first child through its translationY and leaves the scroll position alone. While a stretch is
 * running, move events are consumed so ScrollView does not scroll at the same time; every other
 * event goes on to super.
 */
package com.ralrolix.goodboy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that stretches: dragging past the top or the bottom moves the content by half the
 * drag, and it springs back when the finger lifts.
 */
public class FlexibleScrollView extends ScrollView {
    private float lastY;
    private boolean stretching;

    public FlexibleScrollView(Context context) {
        super(context);
    }

    public FlexibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContent() {
        // Only the first child is moved; with no child the view acts as a plain ScrollView.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                float translation = content.getTranslationY();
                // Once stretching, moves in either direction change the offset until it comes back
                // to zero.
                if (stretching || (atTop && dy > 0) || (atBottom && dy < 0)) {
                    // Half the drag: a 40-pixel pull down at the top moves the content 20 pixels.
                    float next = translation + dy / 2;
                    // The stretch ends when the content is dragged back to its place.
                    if (translation != 0 && Math.signum(next) != Math.signum(translation)) {
                        next = 0;
                    }
                    content.setTranslationY(next);
                    // Stretching ends exactly at offset 0, and that move then falls through to
                    // ScrollView so normal scrolling resumes.
                    stretching = next != 0;
                    if (stretching) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stretching) {
                    stretching = false;
                    // Animates the offset back to 0 over 300 ms.
                    content.animate().translationY(0).setDuration(300).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
