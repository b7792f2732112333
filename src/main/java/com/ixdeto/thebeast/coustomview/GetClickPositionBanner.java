package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.youth.banner.Banner;

/**
 * Banner that remembers where the last touch went down, in the banner's own coordinates, so a
 * click handler can tell which area of the image was tapped.
 */
public class GetClickPositionBanner extends Banner {

    private float mStartX;
    private float mStartY;

    public GetClickPositionBanner(Context context) {
        super(context);
    }

    public GetClickPositionBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetClickPositionBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartX = ev.getX();
            mStartY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getmStartX() {
        return mStartX;
    }

    public float getmStartY() {
        return mStartY;
    }
}
