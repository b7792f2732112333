/*
 * Draws a horizontal seek track at the view's vertical center in three stroked layers: a
 * full-width background, a buffered segment and a played segment. Each segment starts at the left
 * edge with a length of width times its fraction. The setters store the fractions, and only on a
 * real change do they redraw and notify their own listener. The color setters take effect on the
 * next draw.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class ProgressView extends View {
    private float progress = 0f;
    private float bufferProgress = 0f;
    /**
     * Four density-independent pixels, truncated to int; for example, density 2.75 gives 11 px.
     */
    private final int DEFAULT_STROKE_WIDTH = (int)(getContext().getResources().getDisplayMetrics().density * 4);
    private int strokeWidth = DEFAULT_STROKE_WIDTH;

    @ColorInt
    private final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#00998C");
    @ColorInt
    private final int DEFAULT_BUFFER_COLOR = Color.parseColor("#99ffffff");
    @ColorInt
    private final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#66ffffff");
    
    private Paint progressPaint;
    private Paint bufferPaint;
    private Paint backgroundPaint;
    
    private Path progressPath;
    private Path bufferPath;
    private Path backgroundPath;

    
    public interface OnProgressChangeListener{
        void onProgressChange(float oldValue,float newValue);
    }
    
    @Nullable
    private OnProgressChangeListener onCurrentProgressChangeListener;

    @Nullable
    public OnProgressChangeListener getOnCurrentProgressChangeListener() {
        return onCurrentProgressChangeListener;
    }

    public void setOnCurrentProgressChangeListener(@Nullable OnProgressChangeListener onCurrentProgressChangeListener) {
        this.onCurrentProgressChangeListener = onCurrentProgressChangeListener;
    }

    @Nullable
    private OnProgressChangeListener onBufferProgressChangeListener;

    @Nullable
    public OnProgressChangeListener getOnBufferProgressChangeListener() {
        return onBufferProgressChangeListener;
    }

    public void setOnBufferProgressChangeListener(@Nullable OnProgressChangeListener onBufferProgressChangeListener) {
        this.onBufferProgressChangeListener = onBufferProgressChangeListener;
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        initPaths();
    }
    
    public void setProgress(float progress){
        // An exact float comparison; setting the same value skips both the redraw and the
        // callback.
        if(this.progress != progress){
            float old = this.progress;
            this.progress = progress;
            onProgressChange(old,progress);
        }
    }
    
    public void setBufferProgress(float progress){
        if(this.bufferProgress != progress){
            float old = this.bufferProgress;
            this.bufferProgress = progress;
            onBufferProgressChange(old,progress);
        }
    }
    
    public float getProgress(){
        return this.progress;
    }
    
    public float getBufferProgress(){
        return this.bufferProgress;
    }

    /**
     * Public, so calling it directly forces a redraw and notification without changing the stored
     * value.
     */
    public void onProgressChange(float oldValue,float newValue){
        invalidate();
        if(onCurrentProgressChangeListener != null)
            onCurrentProgressChangeListener.onProgressChange(oldValue, newValue);
    }

    public void onBufferProgressChange(float oldValue,float newValue) {
        invalidate();
        if(onBufferProgressChangeListener != null)
            onBufferProgressChangeListener.onProgressChange(oldValue, newValue);
    }

    public ProgressView(Context context) {
        this(context,null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void initPaints(){
        progressPaint = new Paint();
        bufferPaint = new Paint();
        backgroundPaint = new Paint();

        // Grouped so the shared stroke settings below are applied to all three paints in one loop.
        Paint[] paints  = {progressPaint,bufferPaint,backgroundPaint};

        progressPaint.setColor(DEFAULT_PROGRESS_COLOR);
        bufferPaint.setColor(DEFAULT_BUFFER_COLOR);
        backgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        for (Paint paint: paints) {
            paint.setAntiAlias(true);
            // Applied once at construction; later changes to strokeWidth do not reach the paints.
            paint.setStrokeWidth(strokeWidth);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
        }
    }

    private void initPaths(){
        progressPath = new Path();
        bufferPath = new Path();
        backgroundPath = new Path();
    }
    
    public void setProgressPaintColor(@ColorInt int color){
        progressPaint.setColor(color);
    }

    @ColorInt
    public int getProgressPaintColor(){
        return progressPaint.getColor();
    }

    public void setBufferPaintColor(@ColorInt int color){
        bufferPaint.setColor(color);
    }

    @ColorInt
    public int getBufferPaintColor(){
        return bufferPaint.getColor();
    }

    public void setBackgroundPaintColor(@ColorInt int color){
        backgroundPaint.setColor(color);
    }

    @ColorInt
    public int getBackgroundPaintColor(){
        return backgroundPaint.getColor();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        int width = getWidth();
        // The paths are reused across draws, so they are emptied first.
        backgroundPath.rewind();
        bufferPath.rewind();
        progressPath.rewind();

        backgroundPath.moveTo(0,centerY);
        backgroundPath.rLineTo(width,0);
        
        bufferPath.moveTo(0,centerY);
        // For example, width 400 with buffer 0.6 draws 240 px. Fractions are not clamped, so a
        // value above 1 runs past the right edge.
        bufferPath.rLineTo(width * bufferProgress,0);
        
        progressPath.moveTo(0,centerY);
        progressPath.rLineTo(width * progress,0);

        // Draw order sets the stacking: played over buffered over background.
        canvas.drawPath(backgroundPath,backgroundPaint);
        canvas.drawPath(bufferPath,bufferPaint);
        canvas.drawPath(progressPath,progressPaint);
    }
    
    /**
     * The x where the played segment ends; the control uses it to place the dot.
     */
    public float getCurrentProgressX(){
        return getWidth() * progress;
    }
    
}
