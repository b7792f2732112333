/*
 * Places children in wrapped rows in two passes. onMeasure wraps using each child's measured size
 * plus margins, to find the widest row and the sum of the row heights. onLayout repeats the same
 * wrapping, stores each row's views, width and height in mAllViews, mLineWidth and mLineHeight,
 * then positions the rows. Both passes skip GONE children and look only at the first
 * getLaidOutChildCount() children. Children need MarginLayoutParams, which the
 * generateLayoutParams overrides provide.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit. Child
 * margins are kept. gravity places each row: LEFT (-1, the default), CENTER (0) or RIGHT (1).
 */
public class FlowLayout extends ViewGroup {

    public static final int LEFT = -1;
    public static final int CENTER = 0;
    public static final int RIGHT = 1;

    /**
     * Any value other than CENTER or RIGHT places rows at the left.
     */
    private int mGravity = LEFT;

    /**
     * Rows of the last layout pass, kept for subclasses that limit the number of rows.
     */
    protected final List<List<View>> mAllViews = new ArrayList<>();
    protected final List<Integer> mLineHeight = new ArrayList<>();
    protected final List<Integer> mLineWidth = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Layout is requested only when the value changes, so setting the same gravity again costs
     * nothing.
     */
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    /**
     * Children counted by the layout; subclasses may hide the rest.
     */
    protected int getLaidOutChildCount() {
        return getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // With an UNSPECIFIED width there is no limit, so every child goes on one row.
        int maxLineWidth = modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : sizeWidth - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        int count = getLaidOutChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // widthUsed is 0, so each child is measured as if it had the whole width; the rows are
            // worked out afterwards.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child that does not fit starts a new row. The lineWidth > 0 test puts a child
            // wider than the row on a row of its own, with no empty row before it. For example,
            // with maxLineWidth 300 and children 120, 120, 120, the third gives 360 > 300, so the
            // rows are 240 and 120 wide.
            if (lineWidth + childWidth > maxLineWidth && lineWidth > 0) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The loop never closes the last row, so it is counted here. With no children, width and
        // height stay 0 and only the padding remains.
        width = Math.max(width, lineWidth);
        height += lineHeight;

        // EXACTLY takes the given size. Otherwise the size is the content plus padding, capped
        // below at the AT_MOST size.
        int measuredWidth = modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                : width + getPaddingLeft() + getPaddingRight();
        int measuredHeight = modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : height + getPaddingTop() + getPaddingBottom();
        if (modeWidth == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, sizeWidth);
        }
        if (modeHeight == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, sizeHeight);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mAllViews.clear();
        mLineHeight.clear();
        mLineWidth.clear();

        int width = getWidth();
        // Rows are limited by the final width using the same test as onMeasure.
        int maxLineWidth = width - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();

        int count = getLaidOutChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Here the full row is saved and reset before the child is added to the new row.
            if (lineWidth + childWidth > maxLineWidth && lineWidth > 0) {
                mLineHeight.add(lineHeight);
                mLineWidth.add(lineWidth);
                mAllViews.add(lineViews);
                lineWidth = 0;
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        // Saves the last row. With no laid-out child, no row is added and nothing is positioned.
        if (!lineViews.isEmpty()) {
            mLineHeight.add(lineHeight);
            mLineWidth.add(lineWidth);
            mAllViews.add(lineViews);
        }

        int top = getPaddingTop();
        for (int line = 0; line < mAllViews.size(); line++) {
            List<View> views = mAllViews.get(line);
            int left;
            switch (mGravity) {
                case CENTER:
                    // Splits the free space evenly: with maxLineWidth 300 and a 240-wide row, left
                    // = paddingLeft + 30.
                    left = getPaddingLeft() + (maxLineWidth - mLineWidth.get(line)) / 2;
                    break;
                case RIGHT:
                    // The row's right end meets the right padding.
                    left = width - getPaddingRight() - mLineWidth.get(line);
                    break;
                default:
                    left = getPaddingLeft();
                    break;
            }
            for (View child : views) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // Moves past the child's whole margin box, so the next child starts after this
                // one's right margin.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Each row is as tall as its tallest child including margins. Shorter children sit at
            // the row top plus their top margin.
            top += mLineHeight.get(line);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // When this returns false, ViewGroup converts the params with generateLayoutParams(p).
        // That keeps the MarginLayoutParams casts in both passes valid.
        return p instanceof MarginLayoutParams;
    }
}
