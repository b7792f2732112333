/*
 * Wraps an inflated play button and a ProgressCircleView in one frame that reports a custom
 * playing drawable state. setPlaying drives both that state and the progress ring: playing shows
 * the ring, while stopping resets it to zero and hides it. setProgress forwards to the ring, and
 * the frame takes every touch itself.
 */
package com.ixdeto.thebeast.view.voicecard.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixdeto.thebeast.R;

public class PlayProcessButton extends FrameLayout {

    /**
     * Extra state merged into the drawable state while playing, so state-list drawables can match
     * on it.
     */
    private final int[] CUSTOM_STATES = new int[]{R.attr.state_playing};

    public volatile boolean playing = false;

    private ProgressCircleView progressView;
    private ImageButton playButton;

    public PlayProcessButton(Context context) {
        this(context, null);
    }

    public PlayProcessButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayProcessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initChildView();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        boolean previous = this.playing;
        this.playing = playing;

        // The drawable state is rebuilt only when the flag flips, which makes
        // onCreateDrawableState run again.
        if (previous != playing) {
            refreshDrawableState();
        }

        if (isPlaying()) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            setProgress(0);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        int[] drawableStates;
        if (playing) {
            // Reserves room for the extra state before merging it in.
            drawableStates = super.onCreateDrawableState(extraSpace + CUSTOM_STATES.length);
            mergeDrawableStates(drawableStates, CUSTOM_STATES);
        } else {
            drawableStates = super.onCreateDrawableState(extraSpace);
        }

        return drawableStates;
    }

    public void setProgress(float progress){
        progressView.setProgress(progress);
    }

    private void initChildView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_play_record_button, this);
        playButton = findViewById(R.id.imageButtonPlay);
        progressView = findViewById(R.id.progressView);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends every touch to this frame's own handlers instead of the inflated
        // play button.
        return true;
    }
}
