/*
 * Stand-in for the timeline view com.vipul.hp_hp.timelineview.TimelineView (not served by any
 * registry): a row marker of a vertical timeline. It draws the marker near its top (inside the
 * padding) and a line above it to the previous row and below it to the next one; the first row has
 * no line above, the last none below.
 */
package com.vipul.hp_hp.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private static final int DEFAULT_MARKER_SIZE_DP = 12;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean showStartLine = true;
    private boolean showEndLine = true;
    private final int defaultMarkerSize;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        defaultMarkerSize = (int) (DEFAULT_MARKER_SIZE_DP * density + 0.5f);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, density));
    }

    /** Row type from its position: START first, END last, ONLYONE for a single row, else NORMAL. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    /** Shows or hides the lines for a row type from getTimeLineViewType. */
    public void initLine(int viewType) {
        showStartLine = viewType != START && viewType != ONLYONE;
        showEndLine = viewType != END && viewType != ONLYONE;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = markerSize();
        int width = size + getPaddingLeft() + getPaddingRight();
        int height = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int markerSize() {
        if (marker != null && marker.getIntrinsicWidth() > 0) {
            return Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        }
        return defaultMarkerSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int size = Math.min(markerSize(), Math.max(contentWidth, 0));
        float centerX = getPaddingLeft() + contentWidth / 2f;
        int markerTop = getPaddingTop();
        int markerBottom = markerTop + size;

        if (showStartLine) {
            canvas.drawLine(centerX, 0, centerX, markerTop, linePaint);
        }
        if (showEndLine) {
            canvas.drawLine(centerX, markerBottom, centerX, getHeight(), linePaint);
        }
        if (marker != null) {
            int left = (int) (centerX - size / 2f);
            marker.setBounds(left, markerTop, left + size, markerBottom);
            marker.draw(canvas);
        }
    }
}
