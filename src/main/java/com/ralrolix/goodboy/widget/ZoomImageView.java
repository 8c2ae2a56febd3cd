/*
 * Image view that draws through its own matrix. baseMatrix fits the drawable into the view,
 * zoomMatrix holds the user's zoom and pan on top of it, and applyMatrix combines the two into
 * drawMatrix after pulling the picture back over any edge it could cover. Both gesture detectors
 * see every touch. Pinches and double taps scale through zoomBy, which keeps the zoom between 1
 * and MAX_SCALE, and a drag pans only while the picture is zoomed. A new drawable or a new view
 * size drops the zoom and fits the picture again.
 */
package com.ralrolix.goodboy.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture viewer's image: fitted to the view, zoomed by pinching or a double tap (1x to 4x)
 * and moved when zoomed. A single tap reports onContentClick(true), a long press onContentLongClick().
 */
public class ZoomImageView extends ImageView {

    public interface OnContentClickListener {
        void onContentClick(boolean o);

        void onContentLongClick();
    }

    private static final float MAX_SCALE = 4f;
    /**
     * Fit-to-view transform from drawable pixels into view pixels.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan in view pixels, applied after baseMatrix. Its scale is relative to the
     * fitted size, so 1 means fitted.
     */
    private Matrix zoomMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale, so reading the scale does not allocate on each touch.
     */
    private float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnContentClickListener listener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector drops the rest of a gesture whose down event is not consumed, so
                // taps, scrolls and long presses depend on returning true here.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onContentClick(true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onContentLongClick();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Comparing against 1.01 rather than 1 absorbs float drift after zooming back out.
                // At or below it the picture counts as unzoomed, and a double tap zooms to 2x
                // around the tap point.
                if (getScale() > 1.01f) {
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1.01f) {
                    // At fitted size a drag is left unhandled and the picture does not move.
                    return false;
                }
                // dx and dy are the distance scrolled since the last event, which runs opposite to
                // the finger. They are negated so the picture moves with the finger, and
                // applyMatrix then limits the pan.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before this class's fields exist.
        if (zoomMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize also throws away the user's zoom.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag away from the picture.
        if (getParent() != null) {
            // A second finger also blocks the parent, so a pinch that starts at fitted size is not
            // taken over.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        // Always consuming the event keeps the detectors fed with the whole gesture.
        return true;
    }

    private float getScale() {
        zoomMatrix.getValues(values);
        // Reads only the X scale. zoomBy scales both axes by the same amount and nothing here
        // rotates, so X stands for both.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        // Limits the result first, then scales by the ratio needed to reach it. At scale 3, a
        // factor of 2 asks for 6, which is capped at 4, so postScale uses 4 / 3 around the focus
        // point. At scale 1, a factor of 0.5 gives a ratio of 1 and nothing changes.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, x, y);
        applyMatrix();
    }

    /**
     * Fits the picture into the view, centred, like FIT_CENTER.
     */
    private void resetMatrix() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Without a drawable, a laid-out view or positive intrinsic sizes, baseMatrix stays the
        // identity and the drawable is drawn at its own size.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture over the view: no gap at an edge the picture could cover.
     */
    private void applyMatrix() {
        // Base first, then zoom, so the zoom works in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            int vw = getWidth();
            int vh = getHeight();
            // Example on a 1000 px wide view: a picture mapped to 50..650 is narrower than the
            // view, so it moves by (1000 - 600) / 2 - 50 = 150 and sits at 200..800. A picture
            // mapped to 100..1900 is wider and leaves a gap on the left, so it moves by -100 to
            // meet the left edge.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The shift also goes into zoomMatrix, so the next gesture starts from the corrected
            // position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
