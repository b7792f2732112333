/*
 * An image view that spins the loading icon around its own center with no end, one turn per 1.5 s
 * at constant speed. It starts spinning as soon as it is built, and stopLoading cancels the
 * rotation.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

public class VideoLoadingView extends AppCompatImageView {
    private Animation animation;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.icon_loading_video);
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());

        startLoading();
    }

    public void startLoading() {
        startAnimation(animation);
    }

    public void stopLoading() {
        // Canceling ends the rotation; startLoading can start the same animation again.
        animation.cancel();
    }
}
