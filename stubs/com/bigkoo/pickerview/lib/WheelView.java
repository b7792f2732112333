/*
 * Stand-in for PickerView 3.x's com.bigkoo.pickerview.lib.WheelView (not served by any registry): a
 * vertical wheel of text entries. The user drags or flings it; it settles on the nearest entry,
 * which becomes the current item and is reported to the listener. Non-cyclic wheels stop at the
 * ends; cyclic ones wrap around.
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

/**
 * Draws the entries flat: each row is plain text at a fixed height, the centre row dark and the
 * others grey, with no scaling or tilt. The PickerView library instead draws its wheel as a curved
 * drum, squeezing the entries vertically as they turn away from the centre line, so the look and
 * the spacing in this stub differ from the real widget.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.0f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int currentItem = 0;
    /** Scroll position in px: currentItem * itemHeight when at rest. */
    private float position = 0f;
    private int itemHeight;
    private boolean flinging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.parseColor("#D5D5D5"));
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density / 2f));
        scroller = new OverScroller(context);
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                position = clampPosition(position + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int count = itemCount();
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, (count - 1) * itemHeight);
                scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, min, max);
                flinging = true;
                removeCallbacks(scrollAnimation);
                postOnAnimation(scrollAnimation);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap above or below the centre turns the wheel to the tapped entry.
                int offset = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                settleTo(Math.round(position / itemHeight) + offset);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        position = currentItem * (float) itemHeight;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        this.currentItem = currentItem;
        this.position = currentItem * (float) itemHeight;
        invalidate();
    }

    /** The settled entry, within the adapter's range. */
    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(currentItem, count - 1));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        itemHeight = Math.max(1, (int) ((metrics.descent - metrics.ascent) * LINE_SPACING));
        position = currentItem * (float) itemHeight;
        requestLayout();
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float clampPosition(float value) {
        if (cyclic) {
            return value;
        }
        float max = Math.max(0, (itemCount() - 1) * itemHeight);
        return Math.max(-itemHeight / 2f, Math.min(max + itemHeight / 2f, value));
    }

    private int wrapIndex(int index) {
        int count = itemCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void settleTo(int index) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (!cyclic) {
            index = Math.max(0, Math.min(count - 1, index));
        }
        int target = index * itemHeight;
        scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
        flinging = false;
        removeCallbacks(scrollAnimation);
        postOnAnimation(scrollAnimation);
        currentItem = wrapIndex(index);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }

    /** Runs the fling or settle animation frame by frame; a finished fling settles on an entry. */
    private final Runnable scrollAnimation = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                position = scroller.getCurrY();
                invalidate();
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (flinging) {
                flinging = false;
                settleTo(Math.round(position / itemHeight));
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            // The wheel keeps vertical drags from a surrounding scroll container.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && scroller.isFinished()) {
            settleTo(Math.round(position / itemHeight));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < itemCount(); i++) {
            Object item = adapter.getItem(i);
            width = Math.max(width, (int) textPaint.measureText(String.valueOf(item)) + getPaddingLeft() + getPaddingRight());
        }
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        if (itemCount() == 0) {
            return;
        }
        int middle = Math.round(position / itemHeight);
        float shift = position - middle * itemHeight;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineOffset = -(metrics.ascent + metrics.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = wrapIndex(middle + i);
            if (index < 0) {
                continue;
            }
            float y = centerY + i * itemHeight - shift;
            textPaint.setColor(i == 0 ? Color.parseColor("#2A2A2A") : Color.parseColor("#A8A8A8"));
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y + baselineOffset, textPaint);
        }
    }
}
