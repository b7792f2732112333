/*
 * Draws a ring split into an active arc and a background arc, with the active share set by a
 * progress value from 0 to 1. Paints start with default colors and stroke width. When XML
 * attributes come in through the two- or three-argument constructors, they override progress,
 * colors and width. onLayout computes the ring's bounds, and onDraw splits the 360 degrees between
 * the two paints.
 */
package com.ixdeto.thebeast.view.voicecard.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.ixdeto.thebeast.R;

public class ProgressCircleView extends View {

    /**
     * -90 degrees is the top of the circle, so the active arc grows clockwise from 12 o'clock.
     */
    private final float START_ANGLE = -90;
    /**
     * Translucent white, with alpha 51 for the background ring and 153 for the active one.
     */
    private final int DEFAULT_CIRCLE_BACKGROUND_COLOR = Color.argb(51, 255, 255, 255);
    private final int DEFAULT_CIRCLE_ACTIVE_COLOR = Color.argb(153, 255, 255, 255);
    /**
     * Six dp in pixels, e.g. 18 px at density 3.
     */
    private final float DEFAULT_CIRCLE_WIDTH = getContext().getResources().getDisplayMetrics().density * 6;

    private float progress = 0;
    private float circleWidth = DEFAULT_CIRCLE_WIDTH;

    private Paint circleBackgroundPaint;
    private Paint circleActivePaint;
    private RectF viewRectf;

    public ProgressCircleView(Context context) {
        // This constructor skips getAttrs, so a view built in code keeps the default progress,
        // colors and width.
        super(context, null);
        initPaint();
    }

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        getAttrs(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Insets the ring by its stroke width plus 5 px on each side so the stroke, which is
            // centred on the path, stays inside the view.
            float padding = circleWidth + 5;
            viewRectf = new RectF(padding, padding, right - left - padding, bottom - top - padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: progress 0.25 gives a 90 degree active arc from -90 to 0, then a 270 degree
        // background arc from 0 round to -90.
        float activeDegree = progress * 360;
        float inactiveDegree = 360 - activeDegree;

        canvas.drawArc(viewRectf, START_ANGLE, activeDegree, false, circleActivePaint);
        canvas.drawArc(viewRectf, START_ANGLE + activeDegree, inactiveDegree, false, circleBackgroundPaint);
    }

    private void initPaint() {
        circleActivePaint = new Paint();
        circleBackgroundPaint = new Paint();
        Paint[] paints = new Paint[]{circleActivePaint, circleBackgroundPaint};

        for (Paint paint : paints) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // circleWidth still holds the default here; getAttrs runs afterwards and updates both
            // paints through setCircleWidth.
            paint.setStrokeWidth(circleWidth);
        }

        circleBackgroundPaint.setColor(DEFAULT_CIRCLE_BACKGROUND_COLOR);
        circleActivePaint.setColor(DEFAULT_CIRCLE_ACTIVE_COLOR);
    }

    private void getAttrs(AttributeSet attributeSet) {
        // Each value below falls back to its default when the attribute is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ProgressCircleView);

        setProgress(typedArray.getFloat(R.styleable.ProgressCircleView_pcv_progress, 0));
        setCircleBackgroundColor(typedArray.getColor(R.styleable.ProgressCircleView_pcv_backgroundColor, DEFAULT_CIRCLE_BACKGROUND_COLOR));
        setCircleActiveColor(typedArray.getColor(R.styleable.ProgressCircleView_pcv_activeColor, DEFAULT_CIRCLE_ACTIVE_COLOR));
        setCircleWidth(typedArray.getDimension(R.styleable.ProgressCircleView_pcv_strokeWidth, DEFAULT_CIRCLE_WIDTH));

        // The TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }

    @ColorInt
    public int getCircleBackgroundColor() {
        return circleBackgroundPaint.getColor();
    }

    public void setCircleBackgroundColor(@ColorInt int color) {
        circleBackgroundPaint.setColor(color);
    }

    @ColorInt
    public int getCircleActiveColor() {
        return circleActivePaint.getColor();
    }

    public void setCircleActiveColor(@ColorInt int color) {
        circleActivePaint.setColor(color);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param progress the progress must between 0 ~ 1
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0, and the view is
        // then redrawn.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > 1) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }

        invalidate();
    }

    public float getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(float width) {
        this.circleWidth = width;
        // Both paints share one width so the two arcs line up.
        circleActivePaint.setStrokeWidth(width);
        circleBackgroundPaint.setStrokeWidth(width);
        invalidate();
    }
}
