/*
 * An image button that shows playing or not playing through its drawable selector: setPlaying
 * stores the flag and calls refreshDrawableState, which rebuilds the state array via
 * onCreateDrawableState.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

public class PlayButton extends AppCompatImageButton {

    /**
     * Starts false, so the button shows the not-playing drawable until set.
     */
    private boolean isPlaying = false;

    private final int[] CUSTOM_STATES = { R.attr.state_playing };

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.selector_video_play_button);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        refreshDrawableState();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;

        // When playing, one extra slot is requested for the custom state and it is merged in;
        // otherwise the default states are used as they are.
        if (isPlaying) {
            drawableState = super.onCreateDrawableState(extraSpace + CUSTOM_STATES.length);
            mergeDrawableStates(drawableState, CUSTOM_STATES);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

}
