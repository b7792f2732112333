/*
 * Shrinks text until it fits on one line. Each draw restarts from the first-seen text size and
 * lowers it in 1sp steps until the measured width fits inside the padded width or minTextSize is
 * reached. The width limit comes from an AT_MOST measure spec, or else from the view's width at
 * its first draw.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoZoomTextView extends TextView{

    private float defaultTextSize = 0.0f; // 文字尺寸
    private float maxTextSize = 14;       // 文字尺寸上限
    private float minTextSize = 10;       // 文字尺寸底线

    private int maxWidth;                    // 最大长度


    public AutoZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoZoomTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        if (widthMode == View.MeasureSpec.AT_MOST) {
            maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // This is captured once, in pixels, so each draw measures from the original size rather
        // than the last shrunk one.
        if (defaultTextSize == 0.0f) {
            defaultTextSize = getTextSize();
        }
        paint.setTextSize(defaultTextSize);
        if (maxWidth == 0) {
            maxWidth = getWidth();
        }
        float availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        String str = getText().toString();
        float calWidth = paint.measureText(str);
        // Pixels are converted to sp because setTextSize(float) takes sp. For example, 42px at
        // scaledDensity 3 gives 14sp, which the loop lowers to 13, 12, 11 and 10, then stops.
        float calSize = defaultTextSize / getResources().getDisplayMetrics().scaledDensity;
        // 逐步缩小文字直到放得下或到达尺寸底线
        while (calWidth > availableWidth && calSize> minTextSize) {
            calSize -= 1;
            setTextSize(calSize);
            calWidth = paint.measureText(str);
            availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        }
        str = getText().toString();
        // The text is still too wide at the minimum size, so it may wrap onto two lines.
        if (calWidth > availableWidth) {
            this.setViewTwoLine();
        }
        this.setText(str);
        super.onDraw(canvas);
    }
    private void setViewSingleLine() {
        setSingleLine(true);
    }

    private void setViewTwoLine() {
        setSingleLine(false);
        setMaxLines(2);
    }

}
