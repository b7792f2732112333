/*
 * Pull-to-refresh header that plays a frame-by-frame animation. During the pull it picks one of
 * twelve preloaded frames according to how far the layout is stretched. Once refreshing starts it
 * swaps to a looping AnimationDrawable set as the image background. The LoadingLayout base calls
 * onPullImpl, refreshingImpl and resetImpl in turn as the gesture moves, and the other overridden
 * hooks only log. The frames are decoded once in the constructor and kept in mBitmaps for the life
 * of the view.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

import java.util.ArrayList;
import java.util.List;

public class BeastRefreshHeaderLayout extends LoadingLayout {

    static final int ROTATION_ANIMATION_DURATION = 1200;
    String TAG = "BeastRefreshHeaderLayout";
    private int[] mHeaderMaps;
    private Context mContext;
    AnimationDrawable mAnimationDrawable;
    /**
     * One decoded frame per entry of mHeaderMaps, in the same order; onPullImpl indexes it
     * directly, so it must not be empty.
     */
    private List<Bitmap> mBitmaps = new ArrayList<>();

    public BeastRefreshHeaderLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mHeaderMaps = new int[]{
                R.drawable.icon_loading_01,
                R.drawable.icon_loading_02,
                R.drawable.icon_loading_03,
                R.drawable.icon_loading_04,
                R.drawable.icon_loading_05,
                R.drawable.icon_loading_06,
                R.drawable.icon_loading_07,
                R.drawable.icon_loading_08,
                R.drawable.icon_loading_09,
                R.drawable.icon_loading_10,
                R.drawable.icon_loading_11,
                R.drawable.icon_loading_12};
        mContext = context;
        // FIT_XY stretches each frame to the image view's bounds instead of keeping its aspect
        // ratio.
        mHeaderImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int size = mHeaderMaps.length;
        for (int i = 0; i < size; i++) {
            mBitmaps.add(Bitmap.createBitmap(BitmapFactory.decodeResource(getContext().getResources(), mHeaderMaps[i])));
        }
        // The cast holds only if this drawable resource is an animation-list; otherwise
        // construction throws ClassCastException.
        mAnimationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.beast_default_loading_songshou);
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        Log.d(TAG, "onLoadingDrawableSet");
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Maps the pull scale to a frame: with 12 frames, a scale of 0.5 gives index 6, and 1.0
        // gives 12, which the check below clamps to 11.
        int index = (int) (scaleOfLayout * mBitmaps.size());
        if (index > mBitmaps.size() - 1) {
            index = mBitmaps.size() - 1;
        }
        mHeaderImage.setImageBitmap(mBitmaps.get(index));
    }

    @Override
    protected void refreshingImpl() {
        Log.d(TAG, "refreshingImpl");
        // The animation runs as the background while the foreground image is cleared, so the last
        // pull frame does not cover it.
        mHeaderImage.setBackgroundDrawable(mAnimationDrawable);
        mHeaderImage.setImageDrawable(null);
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    @Override
    protected void resetImpl() {
        Log.d(TAG, "resetImpl");
        // Stops the animation and removes the background, so the next pull shows only the frames
        // set by onPullImpl.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mHeaderImage.setBackgroundDrawable(null);
    }

    private void resetImageRotation() {
        Log.d(TAG, "resetImageRotation");
    }

    @Override
    protected void pullToRefreshImpl() {
        Log.d(TAG, "pullToRefreshImpl");
    }

    @Override
    protected void releaseToRefreshImpl() {
        Log.d(TAG, "releaseToRefreshImpl");
    }

    @Override
    protected int getDefaultDrawableResId() {
        Log.d(TAG, "getDefaultDrawableResId");
        return R.drawable.icon_loading_01;
    }

}
