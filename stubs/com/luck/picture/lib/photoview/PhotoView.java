/*
 * Stand-in for the PhotoView bundled in PictureSelector 2.x (com.luck.picture.lib.photoview;
 * the forked module is not served by any registry): an ImageView that fits its picture and lets
 * the user zoom it with two fingers or a double tap and pan it while zoomed.
 */
package com.luck.picture.lib.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    protected static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    /** Base fit: false shows the whole picture, true fills the view and crops. */
    protected boolean fillView = false;
    protected boolean zoomEnabled = true;
    protected boolean panEnabled = true;
    protected boolean doubleTapEnabled = true;
    protected float doubleTapScale = DOUBLE_TAP_SCALE;
    protected long doubleTapDuration = 200;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) {
                    return false;
                }
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!panEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                // There is no fling here, so panning stops as soon as the finger lifts, unlike the
                // real PhotoView, which keeps scrolling with the fling's velocity.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled || !zoomEnabled) {
                    return false;
                }
                float current = getUserScale();
                // This stub toggles between 1 and doubleTapScale, while the real PhotoView steps
                // through its minimum, medium and maximum scales (1, 1.75 and 3 by default) and
                // then back to the minimum.
                float target = current > 1.01f ? 1f : Math.min(doubleTapScale, MAX_SCALE);
                animateZoom(current, target, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The scale type passed in is ignored and MATRIX is kept, whereas the real PhotoView applies
     * the given type to its base fit and throws IllegalStateException for MATRIX.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix != null) {
            // Not while ImageView's constructor sets a picture from the layout: the fields are not ready.
            resetMatrices();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrices();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        // The real PhotoView hands the gesture back to the parent once a zoomed picture is dragged
        // against its edge, but here a zoomed picture keeps it at every position.
        if (parent != null) {
            // While zoomed the picture's own panning wins over a surrounding pager.
            parent.requestDisallowInterceptTouchEvent(getUserScale() > 1.01f || event.getPointerCount() > 1);
        }
        return handled || super.onTouchEvent(event);
    }

    /** Current zoom relative to the base fit. */
    protected float getUserScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void zoomBy(float factor, float focusX, float focusY) {
        float current = getUserScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        float applied = target / current;
        userMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    protected void animateZoom(float from, final float to, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(doubleTapDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                zoomBy(value / getUserScale(), focusX, focusY);
            }
        });
        animator.start();
    }

    protected void resetMatrices() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        userMatrix.reset();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        float scale = fillView
                ? Math.max(viewWidth / width, viewHeight / height)
                : Math.min(viewWidth / width, viewHeight / height);
        baseMatrix.postScale(scale, scale);
        float dx = (viewWidth - width * scale) / 2f;
        // A filled picture taller than the view starts at its top.
        float dy = fillView && height * scale > viewHeight ? 0 : (viewHeight - height * scale) / 2f;
        baseMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        applyMatrix();
    }

    /** Keeps the picture on screen: centred when smaller than the view, edge to edge when larger. */
    protected void applyMatrix() {
        Drawable drawable = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (dx != 0 || dy != 0) {
                userMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }
}
