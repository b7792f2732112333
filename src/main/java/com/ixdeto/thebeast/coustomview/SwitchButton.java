package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 开关按钮：开/关两张底图加一个滑块，点击切换并通知监听
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnSwitchListener {
        void onSwitched(boolean on);
    }

    private Drawable mOnBackground;
    private Drawable mOffBackground;
    private Drawable mThumb;
    private boolean mSwitchOn;
    private OnSwitchListener mOnSwitchListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    /**
     * @param onResId  开启时的底图
     * @param offResId 关闭时的底图
     * @param btnResId 滑块
     */
    public void setImageResource(int onResId, int offResId, int btnResId) {
        mOnBackground = ContextCompat.getDrawable(getContext(), onResId);
        mOffBackground = ContextCompat.getDrawable(getContext(), offResId);
        mThumb = ContextCompat.getDrawable(getContext(), btnResId);
        requestLayout();
        invalidate();
    }

    public void setSwitchState(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mOnSwitchListener = listener;
    }

    @Override
    public void onClick(View v) {
        setSwitchState(!mSwitchOn);
        if (mOnSwitchListener != null) {
            mOnSwitchListener.onSwitched(mSwitchOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        Drawable background = mSwitchOn ? mOnBackground : mOffBackground;
        if (background != null) {
            w = background.getIntrinsicWidth();
            h = background.getIntrinsicHeight();
        }
        if (mThumb != null) {
            h = Math.max(h, mThumb.getIntrinsicHeight());
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = mSwitchOn ? mOnBackground : mOffBackground;
        if (background == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();
        // 底图按自身宽高比铺满可用高度，不超出可用宽度
        int width = background.getIntrinsicHeight() > 0
                ? background.getIntrinsicWidth() * height / background.getIntrinsicHeight() : height;
        width = Math.min(width, getWidth() - left - getPaddingRight());
        background.setBounds(left, top, left + width, top + height);
        background.draw(canvas);
        if (mThumb != null) {
            // 滑块为正方形：关闭时靠左，开启时靠右
            int size = Math.min(height, width);
            int thumbLeft = mSwitchOn ? left + width - size : left;
            int thumbTop = top + (height - size) / 2;
            mThumb.setBounds(thumbLeft, thumbTop, thumbLeft + size, thumbTop + size);
            mThumb.draw(canvas);
        }
    }
}
