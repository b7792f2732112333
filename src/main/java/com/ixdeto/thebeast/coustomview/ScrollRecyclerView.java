/*
 * A RecyclerView that takes mostly-horizontal drags from its children and stops its parents from
 * intercepting them. Each gesture is measured against the ACTION_DOWN position stored in lastX and
 * lastY.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = super.onInterceptTouchEvent(e);
        // Movement is measured from the ACTION_DOWN point, not from the previous move. From a down
        // at (100,100), a move to (130,110) has dx 30 ≥ dy 10, so it intercepts. A move to
        // (105,140) keeps super's result.
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                // A release is never intercepted, so taps reach the child.
                result = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = e.getX();
                float y = e.getY();
                float deltaX = Math.abs(x - lastX);
                float deltaY = Math.abs(y - lastY);
                // 判断是否拦截的依据是左右滑动
                if (deltaX > 0 || deltaY > 0) {
                    if (deltaX >= deltaY) {
                        requestDisallowInterceptTouchEvent(true);
                        result = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                break;
        }
        return result;
    }
}
