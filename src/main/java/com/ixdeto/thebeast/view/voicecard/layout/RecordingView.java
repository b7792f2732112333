/*
 * Inflates a layout holding a ProgressCircleView and a stop button into this frame and exposes
 * them through two forwarding methods. setProgress passes the value to the ring, which clamps it
 * to 0..1, and setOnButtonClickListener attaches the caller's listener to the stop button.
 */
package com.ixdeto.thebeast.view.voicecard.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdeto.thebeast.R;

public class RecordingView extends FrameLayout {

    ProgressCircleView progressView;
    ImageButton stopRecordingButton;

    public RecordingView(@NonNull Context context) {
        this(context, null);
    }

    public RecordingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSubview();
    }

    private void initSubview() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.layout_progress_recording_view, this);

        progressView = findViewById(R.id.progressCircleView);
        stopRecordingButton = findViewById(R.id.imageButtonStopRecording);
    }

    public void setProgress(float progress){
        progressView.setProgress(progress);
    }

    public void setOnButtonClickListener(View.OnClickListener listener){
        stopRecordingButton.setOnClickListener(listener);
    }
}
