/*
 * Turns a bar (ProgressView) and a draggable dot (ProgressPoint) from one inflated layout into a
 * seek control. Playback code calls setProgress; the bar takes the value only when no drag is
 * active, and its change listener then moves the dot to the matching x. A press on the bar jumps
 * the dot to the finger, and a drag on the dot slides it within the bar's width. Both paths turn
 * the dot's translationX into a fraction of the bar width and push it into the bar. The drag flag
 * is shared by both touch listeners and setProgress so that outside updates do not fight the
 * finger, and the user listener hears the value on press or release.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressControlView extends FrameLayout {
    private ProgressView progressView;
    private ProgressPoint progressPoint;

    /**
     * Set by a press on the bar or the dot and cleared on up or cancel; while it is set,
     * setProgress calls are dropped and bar changes do not move the dot.
     */
    private boolean isUserDraggingTheProgressPoint = false;
    private boolean isViewNeedToChangeProgress = false;
    
    /**
     * Receives the bar's progress, which was derived from the dot's position, so it is a fraction
     * of the bar width.
     */
    public interface OnUserChangeProgressListener{
        void onProgressChange(float progress);
    }

    private OnUserChangeProgressListener onUserChangeProgressListener;

    public OnUserChangeProgressListener getOnUserChangeProgressListener() {
        return onUserChangeProgressListener;
    }

    public void setOnUserChangeProgressListener(OnUserChangeProgressListener onUserChangeProgressListener) {
        this.onUserChangeProgressListener = onUserChangeProgressListener;
    }

    /**
     * Passed straight to the bar, which redraws only when the value differs.
     */
    public void setBufferProgress(float progress){
        progressView.setBufferProgress(progress);
    }
    
    public float getBufferProgress(){
        return progressView.getBufferProgress();
    }

    public ProgressControlView(@NonNull Context context) {
        this(context,null);
    }

    public ProgressControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ProgressControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the lookups below; the layout has to provide both ids, or the listener
        // setup that follows fails on null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_control,this);
        progressView = findViewById(R.id.progressView);
        progressPoint = findViewById(R.id.progressPoint);
        progressView.setOnCurrentProgressChangeListener(new ProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChange(float oldValue, float newValue) {
                // During a drag the dot is already under the finger, so repositioning it here
                // would make it jump.
                if(!isUserDraggingTheProgressPoint)
                    progressPoint.setTranslationX(progressView.getCurrentProgressX());
            }
        });
        progressView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isUserDraggingTheProgressPoint = true;
                        float x = event.getX();
                        if(x > progressView.getLeft() || x < progressView.getRight()) {
                            // The dot is placed at the touch x, its position is read back as a
                            // fraction and stored, and the listener is told at once.
                            progressPoint.setX(x);
                            innerSetProgress(getCurrentProgressThroughProgressPoint());
                            if(onUserChangeProgressListener != null)
                                onUserChangeProgressListener.onProgressChange(progressView.getProgress());
                            return true;
                        }else
                            return false;
                    }
                    // Only a release reports the final value; a cancel just ends the drag.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:{
                        if(MotionEvent.ACTION_UP == event.getAction() && onUserChangeProgressListener != null)
                            onUserChangeProgressListener.onProgressChange(progressView.getProgress());
                        isUserDraggingTheProgressPoint = false;
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });
        progressPoint.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isUserDraggingTheProgressPoint = true;
                        // A press on the dot does not change progress; only the move events below
                        // do.
                        isViewNeedToChangeProgress = false;
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        if(onUserChangeProgressListener != null)
                            onUserChangeProgressListener.onProgressChange(progressView.getProgress());
                        isUserDraggingTheProgressPoint = false;
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // keep the point within the bounds of the progress bar
                        float newX = v.getTranslationX() + event.getX();
                        if(progressView.getWidth() < newX){
                            newX = progressView.getWidth();
                        }else if(newX < 0){
                            newX = 0;
                        }
                        v.setTranslationX(newX);
                        // The bar stores the new value, but its listener leaves the dot alone
                        // because the drag flag is set.
                        innerSetProgress(getCurrentProgressThroughProgressPoint());
                        return true;
                    }
                    // Ends the drag without notifying the listener.
                    case MotionEvent.ACTION_CANCEL: {
                        isUserDraggingTheProgressPoint = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    public float getCurrentProgressThroughProgressPoint(){
        // For example, translation 100 on a bar 400 wide gives 0.25. Before layout the width is 0,
        // and float division then yields NaN or Infinity.
        return progressPoint.getTranslationX() / progressView.getWidth();
    }

    private void innerSetProgress(float progress){
        progressView.setProgress(progress);
    }
    
    public void setProgress(float progress){
        // The value is not clamped here.
        if(!isUserDraggingTheProgressPoint)
         innerSetProgress(progress);
    }
    
    public  float getProgress(){
        return progressView.getProgress();
    }
}
