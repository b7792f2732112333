package com.ixdeto.thebeast.coustomview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * FlowLayout for the recent searches. Folded, it shows at most {@link #FOLDED_LINES} rows and, when
 * children are left over, a down arrow at the end of the last row. Tapping the arrow unfolds the
 * layout and tells the listener, which then rebuilds the children (all rows are shown from then
 * on).
 */
public class SearchResultFlowLayout extends FlowLayout {

    private static final int FOLDED_LINES = 2;

    private boolean mSpread = false;
    private boolean mShowSpreadArrow = false;
    private int mVisibleCount = 0;
    private final int mArrowAreaWidth;
    private final RectF mArrowRect = new RectF();
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrowPath = new Path();
    private boolean mArrowPressed = false;
    private OnSpleadingClickListener mSpleadingClickListener;

    public SearchResultFlowLayout(Context context) {
        this(context, null);
    }

    public SearchResultFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mArrowAreaWidth = (int) (32 * density);
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(1.5f * density);
        mArrowPaint.setStrokeCap(Paint.Cap.ROUND);
        mArrowPaint.setColor(Color.parseColor("#666666"));
        setWillNotDraw(false);
    }

    public void setSpleadingClickListener(OnSpleadingClickListener listener) {
        this.mSpleadingClickListener = listener;
    }

    @Override
    protected int getLaidOutChildCount() {
        return mSpread ? getChildCount() : mVisibleCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mShowSpreadArrow = false;
        mVisibleCount = getChildCount();
        if (!mSpread && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // First pass: does everything fit in the folded rows?
            if (countFitting(widthMeasureSpec, heightMeasureSpec, maxLineWidth, 0) < getChildCount()) {
                // Second pass: keep room for the arrow at the end of the last folded row.
                mVisibleCount = countFitting(widthMeasureSpec, heightMeasureSpec, maxLineWidth, mArrowAreaWidth);
                mShowSpreadArrow = true;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Number of leading children that fit in the folded rows, the last row being shortened by
     * lastLineReserve.
     */
    private int countFitting(int widthMeasureSpec, int heightMeasureSpec, int maxLineWidth, int lastLineReserve) {
        int line = 0;
        int lineWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int available = line == FOLDED_LINES - 1 ? maxLineWidth - lastLineReserve : maxLineWidth;
            if (lineWidth + childWidth > available && lineWidth > 0) {
                line++;
                lineWidth = 0;
                if (line >= FOLDED_LINES) {
                    return i;
                }
                available = line == FOLDED_LINES - 1 ? maxLineWidth - lastLineReserve : maxLineWidth;
                if (line == FOLDED_LINES - 1 && lastLineReserve > 0 && childWidth > available) {
                    return i;
                }
            }
            lineWidth += childWidth;
        }
        return count;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = getLaidOutChildCount(); i < count; i++) {
            getChildAt(i).layout(0, 0, 0, 0);
        }
        if (mShowSpreadArrow && !mLineHeight.isEmpty()) {
            int top = getPaddingTop();
            for (int i = 0; i < mLineHeight.size() - 1; i++) {
                top += mLineHeight.get(i);
            }
            int lastHeight = mLineHeight.get(mLineHeight.size() - 1);
            int right = getWidth() - getPaddingRight();
            mArrowRect.set(right - mArrowAreaWidth, top, right, top + lastHeight);
        } else {
            mArrowRect.setEmpty();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowSpreadArrow && !mArrowRect.isEmpty()) {
            float cx = mArrowRect.centerX();
            float cy = mArrowRect.centerY();
            float half = mArrowAreaWidth / 6f;
            mArrowPath.reset();
            mArrowPath.moveTo(cx - half, cy - half / 2);
            mArrowPath.lineTo(cx, cy + half / 2);
            mArrowPath.lineTo(cx + half, cy - half / 2);
            mArrowPaint.setAlpha(mArrowPressed ? 128 : 255);
            canvas.drawPath(mArrowPath, mArrowPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mShowSpreadArrow) {
            return super.onTouchEvent(event);
        }
        boolean inArrow = mArrowRect.contains(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inArrow) {
                    mArrowPressed = true;
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mArrowPressed) {
                    mArrowPressed = false;
                    invalidate();
                    if (inArrow) {
                        mSpread = true;
                        requestLayout();
                        if (mSpleadingClickListener != null) {
                            mSpleadingClickListener.onSpleadClick();
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mArrowPressed) {
                    mArrowPressed = false;
                    invalidate();
                    return true;
                }
                break;
            default:
                if (mArrowPressed) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSpleadingClickListener {
        void onSpleadClick();
    }
}
