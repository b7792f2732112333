/*
 * Draws a filled, anti-aliased circle centered in the view. Its diameter is the shorter side less
 * the padding on that axis, and setColor changes the fill and redraws.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressPoint extends View {
    private Paint paint;
    private final int DEFAULT_PAINT_COLOR = Color.parseColor("#00998C");
    
    public ProgressPoint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int getColor(){
        return paint.getColor();
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }
    
    public ProgressPoint(Context context) {
        this(context, null);
    }

    public ProgressPoint(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(DEFAULT_PAINT_COLOR);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the circle fits the shorter side, minus its padding
        int diameter = (getWidth() > getHeight()) ? (getHeight() - getPaddingTop() - getPaddingBottom()) : (getWidth() - getPaddingLeft() - getPaddingRight());
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2, 
                diameter / 2,
                paint);
    }
}
