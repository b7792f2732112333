/*
 * An image button whose drawable selector switches on a custom full-screen state: setFullScreen
 * stores the flag and calls refreshDrawableState, which rebuilds the state array through
 * onCreateDrawableState.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

public class FullScreenButton extends AppCompatImageButton {

    private boolean isFullScreen = false;
    private final int[] CUSTOM_STATES = { R.attr.state_fullscreen };

    public FullScreenButton(Context context) {
        this(context, null);
    }

    public FullScreenButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.selector_fullscreen_button);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setFullScreen(boolean fullscreen) {
        isFullScreen = fullscreen;
        refreshDrawableState();
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * When full screen, it reserves one extra slot for the custom state and merges it in;
     * otherwise the default states are returned unchanged.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;

        if (isFullScreen) {
            drawableState = super.onCreateDrawableState(extraSpace + CUSTOM_STATES.length);
            mergeDrawableStates(drawableState, CUSTOM_STATES);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }
}
