/*
 * Picture placement is kept as two matrices: a fit matrix that updateBaseMatrix rebuilds whenever
 * the drawable or the view size changes, and a zoom-and-pan matrix that the gesture callbacks
 * edit. After every edit, applyMatrix lets checkBounds clamp the zoom matrix and then hands the
 * product of both to the image view. onTouchEvent passes each event to the pinch detector before
 * the tap-and-drag detector. It also decides, on the first finger and whenever more than one is
 * down, whether the parent may take the touch, and checkBounds hands the touch back at a
 * horizontal edge. Rebuilding the fit matrix also resets the zoom, so a new picture or a resize
 * always starts unzoomed.
 */
package com.ixdeto.thebeast.view.productdetail.customview.photoViewPager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it: pinch between 1x and 3x,
 * double tap to toggle 2x, drag to move a zoomed picture. A single tap is a click. While the
 * picture is zoomed and can still move the way the finger drags, the parent pager does not take
 * the touch.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Zoom limits are factors on top of the fitted size, not absolute scales; MID_SCALE is the
     * double-tap target.
     */
    private static final float MIN_SCALE = 1.0F;
    private static final float MID_SCALE = 2.0F;
    private static final float MAX_SCALE = 3.0F;

    /**
     * Fits and centres the drawable inside the padded area; only updateBaseMatrix resets and
     * rebuilds it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix, so its translations are in view pixels. It only
     * ever receives uniform scales and translations.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused holder for baseMatrix followed by suppMatrix, which is what the image view draws
     * with.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array filled by getScale on each call.
     */
    private final float[] matrixValues = new float[9];
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly because this class's own setScaleType discards every
        // value; MATRIX makes the image view draw through setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // A broken factor is skipped without touching the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                // Clamps the new total zoom rather than the factor: at scale 2.8 with factor 1.2
                // the target 3.36 becomes 3, so postScale applies 3 / 2.8 ≈ 1.07 around the pinch
                // focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap window has passed, so a double tap never also
                // counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles between the two levels. From 1 the target is 2, a postScale of 2 about
                // the tap point. From 2.5 the target is 1, a postScale of 0.4. The 0.01 margin
                // keeps a zoom of about 2 from being pushed to 2 again.
                float target = scale < MID_SCALE - 0.01F ? MID_SCALE : MIN_SCALE;
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two-finger movement during a pinch is left to the scale detector, so the picture
                // is not also panned.
                if (scaleGestureDetector.isInProgress()) {
                    return false;
                }
                // The scroll distances are the previous position minus the current one, so they
                // are negated to move the picture with the finger; checkBounds then clamps the
                // result.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Any later scale type is ignored, so the MATRIX mode set in the constructor stays in force.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed through the matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The image view's constructor may set a drawable before these fields exist.
        if (suppMatrix != null) {
            // A new picture drops any zoom, because updateBaseMatrix resets both matrices.
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (suppMatrix != null) {
            // A size change likewise refits the picture and discards the zoom.
            updateBaseMatrix();
        }
    }

    /**
     * Current zoom relative to the fitted picture, 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // The X scale is the zoom factor because suppMatrix is only ever scaled uniformly.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture there is nothing to zoom, so the plain image view handles the touch.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // On the first finger the parent is blocked only when the picture is zoomed beyond
            // about 1, so a fitted picture still lets the pager swipe. checkBounds may release the
            // block again during the drag.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01F);
        }
        // The scale detector runs first so that isInProgress is current when onScroll checks it.
        scaleGestureDetector.onTouchEvent(event);
        // With a second finger down, the pinch must not be taken by the parent as a page swipe.
        if (event.getPointerCount() > 1 && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Every event is consumed so that the rest of the gesture keeps arriving here.
        return true;
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        // Only the padded content area is used for fitting.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // An empty view, an unmeasured view or a drawable without an intrinsic size (a colour
        // drawable reports -1) leaves both matrices at identity.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        // Fit-centre example: in a 1080×1920 area a 2000×1000 picture gets min(0.54, 1.92) = 0.54,
        // giving 1080×540, which is shifted down by (1920 − 540) / 2 = 690.
        float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(getPaddingLeft() + (viewWidth - drawableWidth * scale) / 2F,
                getPaddingTop() + (viewHeight - drawableHeight * scale) / 2F);
        // suppMatrix was reset above, so this shows the plain fitted picture.
        applyMatrix();
    }

    private void applyMatrix() {
        // checkBounds must come first because it edits suppMatrix, which is copied into drawMatrix
        // below.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Keeps a zoomed picture covering the view where it is larger than the view, and centred where
     * it is smaller. Tells the parent pager to take over once the picture is at the edge it is
     * dragged towards.
     */
    private void checkBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the full transform to get its on-screen rectangle.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float deltaX = 0;
        float deltaY = 0;
        // A short picture is centred. A tall one has any gap at the top or bottom closed: in a
        // view 1920 tall, a picture 3000 tall with its top at 100 gets deltaY = −100.
        if (displayRect.height() <= viewHeight) {
            deltaY = (viewHeight - displayRect.height()) / 2F - displayRect.top;
        } else if (displayRect.top > 0) {
            deltaY = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            deltaY = viewHeight - displayRect.bottom;
        }
        boolean atHorizontalEdge;
        // Horizontal placement follows the same rules and also records whether a sideways drag has
        // no more room. That holds when the picture fits or touches either side.
        if (displayRect.width() <= viewWidth) {
            deltaX = (viewWidth - displayRect.width()) / 2F - displayRect.left;
            atHorizontalEdge = true;
        } else if (displayRect.left >= 0) {
            deltaX = -displayRect.left;
            atHorizontalEdge = true;
        } else if (displayRect.right <= viewWidth) {
            deltaX = viewWidth - displayRect.right;
            atHorizontalEdge = true;
        } else {
            atHorizontalEdge = false;
        }
        // The correction is stored in suppMatrix, so the next gesture starts from the clamped
        // position.
        suppMatrix.postTranslate(deltaX, deltaY);
        ViewParent parent = getParent();
        // atHorizontalEdge does not depend on the drag direction. At either side, or when the
        // picture fits, the parent may intercept, unless a pinch is running. This also runs for
        // double taps and refits.
        if (parent != null && atHorizontalEdge && scaleGestureDetector != null && !scaleGestureDetector.isInProgress()) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
