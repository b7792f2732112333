/*
 * Draws the playback controls over the video: a play button, a full-screen button, a mute button,
 * a progress bar and labels for the current and total time, all taken from one inflated layout.
 * Times are held here in milliseconds; setCurrentTime turns the position into a fraction of the
 * total for the progress bar and formats both times as mm:ss. Clicks on the play and full-screen
 * buttons go to a single InteractiveListener, and touches outside the bottom control area are
 * declined so they pass to the views behind.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class ControllerView extends FrameLayout implements View.OnClickListener{

    /**
     * Both times are in milliseconds, as getTimeString divides by 1000; they stay at 0 until set.
     */
    private int totalTime = 0;
    private int currentTime = 0;
    public PlayButton playButton;
    public FullScreenButton fullScreenButton;
    private SilenceButton silenceButton;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * Package-private so the enclosing player view can read and set the buffer progress directly.
     */
    ProgressControlView progressControlView;
    private ViewGroup bottomArea;

    public ControllerView(@NonNull Context context) {
        this(context, null);
    }

    public ControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_play_controller, this);

        playButton = findViewById(R.id.btnPlay);
        fullScreenButton = findViewById(R.id.btnFullScreen);
        silenceButton = findViewById(R.id.buttonSilence);
        progressControlView = findViewById(R.id.progress);

        // Only these two buttons report to onClick; the mute button is not wired to it here.
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        currentTimeView = findViewById(R.id.tvCurrentTime);
        totalTimeView = findViewById(R.id.tvTotalTime);

        bottomArea = findViewById(R.id.bottomArea);
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }



    public ProgressControlView.OnUserChangeProgressListener getOnUserChangeProgressListener() {
        return this.progressControlView.getOnUserChangeProgressListener();
    }

    public void setOnUserChangeProgressListener(ProgressControlView.OnUserChangeProgressListener onUserChangeProgressListener) {
        this.progressControlView.setOnUserChangeProgressListener(onUserChangeProgressListener);
    }

    public boolean isSilence() {
        return silenceButton.isSilence();
    }

    public void setIsSilence(boolean isSilence) {
        silenceButton.setIsSilence(isSilence);
    }

    public void setOnSilenceStateChangeListener(@Nullable SilenceButton.OnSilenceStateChangeListener onSilenceStateChangeListener) {
        silenceButton.setOnSilenceStateChangeListener(onSilenceStateChangeListener);
    }

    public @Nullable
    SilenceButton.OnSilenceStateChangeListener getOnSilenceStateChangeListener() {
        return silenceButton.getOnSilenceStateChangeListener();
    }

    /**
     * Progress is current over total, for example 30000 of 120000 ms gives 0.25; a total of 0
     * gives 0 instead of dividing by zero. The value is not clamped, and setTotalTime does not
     * refresh the bar, so set the total first.
     */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        this.currentTimeView.setText(getTimeString(this.currentTime));
        float currentTimeProgress;
        if (this.totalTime != 0) {
            currentTimeProgress = (float)this.currentTime / this.totalTime;
        } else {
            currentTimeProgress = 0;
        }
        this.progressControlView.setProgress(currentTimeProgress);
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        this.totalTimeView.setText(getTimeString(this.totalTime));
    }

    /**
     * Converts milliseconds to minutes and seconds with truncation and no hours field: 125500 ms
     * gives 02:05 and 3725000 ms gives 62:05. The fixed locale keeps the output independent of the
     * device locale.
     */
    private String getTimeString(int time) {
        int second = time / 1000;
        int minute = second / 60;
        second %= 60;
        return String.format(Locale.CHINA,"%02d:%02d", minute, second);
    }

    public interface InteractiveListener {
        void onPlayButtonClick(PlayButton sender);
        void onFullScreenButtonClick(FullScreenButton sender);
    }


    private InteractiveListener listener;

    public void setInteractiveListener(InteractiveListener listener) {
        this.listener = listener;
    }

    /**
     * Hit-tests against bottomArea using its getX and getY, which are relative to its own parent,
     * while the event is relative to this view. Outside that area it returns false, so the touch
     * is not consumed and reaches the parent player view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches inside the bottom control area are handled
        PointF point = new PointF(event.getX(), event.getY());
        RectF rect = new RectF(bottomArea.getX(),
                bottomArea.getY(),
                bottomArea.getX() + bottomArea.getWidth(),
                bottomArea.getY() + bottomArea.getHeight());

        if (rect.contains(point.x, point.y)) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        return playButton.isPlaying();
    }

    public void setPlaying(boolean playing) {
        playButton.setPlaying(playing);
    }

    public boolean isFullScreen() {
        return fullScreenButton.isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        fullScreenButton.setFullScreen(fullScreen);
    }

    /**
     * Each path passes the click to the tracking helper once; with no listener set the click is
     * only tracked. Any view id other than the two buttons throws after being tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnFullScreen) {
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            listener.onFullScreenButtonClick((FullScreenButton)v);
        } else if (id == R.id.btnPlay) {
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            this.listener.onPlayButtonClick((PlayButton)v);
        } else {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            throw new RuntimeException("Undefined id");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
