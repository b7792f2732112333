/*
 * Stand-in for the pull-to-refresh fork's com.handmark.pulltorefresh.library.internal.LoadingLayout
 * (the forked module is not served by any registry): the header or footer shown while pulling and
 * refreshing. It holds a picture (mHeaderImage) and a message line (pull_to_refresh_textview,
 * hidden until the app shows it) and hands the pull stages to its subclass.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class LoadingLayout extends FrameLayout {

    private static final int CONTENT_HEIGHT_DP = 60;
    private static final int IMAGE_SIZE_DP = 40;

    public ImageView mHeaderImage;
    public TextView pull_to_refresh_textview;

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    private final LinearLayout mInnerLayout;
    private final int mContentSize;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        float density = context.getResources().getDisplayMetrics().density;
        mContentSize = (int) (CONTENT_HEIGHT_DP * density + 0.5f);

        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        // The content sits on the edge next to the list, so a growing header reveals it from there.
        int gravity = (mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        addView(mInnerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize, gravity));

        int imageSize = (int) (IMAGE_SIZE_DP * density + 0.5f);
        mHeaderImage = new ImageView(context);
        mInnerLayout.addView(mHeaderImage, new LinearLayout.LayoutParams(imageSize, imageSize));

        pull_to_refresh_textview = new TextView(context);
        pull_to_refresh_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        pull_to_refresh_textview.setTextColor(Color.GRAY);
        pull_to_refresh_textview.setGravity(Gravity.CENTER);
        pull_to_refresh_textview.setVisibility(View.GONE);
        mInnerLayout.addView(pull_to_refresh_textview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int drawableId = getDefaultDrawableResId();
        if (drawableId != 0) {
            mHeaderImage.setImageResource(drawableId);
            onLoadingDrawableSet(mHeaderImage.getDrawable());
        }
    }

    /** Height of the content; a header pulled this far releases into a refresh. */
    public final int getContentSize() {
        return mContentSize;
    }

    /** @param scaleOfLayout pull distance relative to the content size (0 and up) */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(Math.max(0f, scaleOfLayout));
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
