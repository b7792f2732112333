/*
 * Draws a row of bars whose count is read from the bound pager's adapter on every measure and
 * draw. The highlighted bar follows currentItem, which a page-change listener updates on each
 * selection. The width wanted in onMeasure is the full row plus padding. onDraw centres that row
 * in whatever width the view was given.
 */
package com.ixdeto.thebeast.view.productdetail.customview.photoViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of small bars, one per page of the pager it is bound to; the bar of the current page is
 * dark, the others light. The radius is the bar length in pixels; bars are a fifth as thick and
 * half a length apart.
 */
public class RectPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The bound pager, or null; its adapter supplies the bar count.
     */
    private ViewPager viewPager;
    private int currentItem;
    /**
     * Bar length in pixels; the thickness and gap are derived from it.
     */
    private float radius;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public RectPageIndicator(Context context) {
        this(context, null);
    }

    public RectPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults to 12dp: at density 3 that is 36px long, 7.2px thick and 18px apart.
        radius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again is ignored, so its listener is never added twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            // Detaches from the previous pager so that it no longer moves this indicator.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Starts from the pager's current page, since the listener only reports later changes.
            currentItem = viewPager.getCurrentItem();
        }
        // The bar count, and with it the width, may have changed.
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is 0: the width is padding only and nothing is
        // drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    private float barHeight() {
        // The thickness never drops below 1px, even for a tiny radius.
        return Math.max(1F, radius / 5F);
    }

    private float gap() {
        return radius / 2F;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Five bars of 36px with 18px gaps need 180 + 4 × 18 = 252px plus padding. The max keeps
        // zero bars from giving a negative gap count. resolveSize lets the parent's limits win.
        int wanted = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * radius + Math.max(0, count - 1) * gap());
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + barHeight());
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page needs no indicator.
        if (count <= 1) {
            return;
        }
        float total = count * radius + (count - 1) * gap();
        // Centres the row in the content area. If the view is narrower than the row, left starts
        // before the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2F;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - barHeight()) / 2F;
        for (int i = 0; i < count; i++) {
            // Only the bar equal to currentItem is dark; an out-of-range index leaves every bar
            // light.
            paint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
            rect.set(left, top, left + radius, top + barHeight());
            canvas.drawRect(rect, paint);
            left += radius + gap();
        }
    }
}
