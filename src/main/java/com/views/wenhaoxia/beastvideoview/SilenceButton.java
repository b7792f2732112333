/*
 * An image button that flips a mute flag on each click and reports the flag to its listener. The
 * flag is exposed as a custom drawable state, so the selector drawable can show a matching image.
 * Its initial value comes from the isSilence XML attribute and defaults to true. Each click is
 * also passed to an analytics click-tracking helper.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SilenceButton extends AppCompatImageButton {
    private boolean mIsSilence = true;
    
    /**
     * The extra state merged into the drawable state while the flag is true.
     */
    private final int[] CUSTOM_STATES = {R.attr.isSilence};

    public interface OnSilenceStateChangeListener{
        void onStateChange(boolean isSilence);
    }
    @Nullable
    private OnSilenceStateChangeListener onSilenceStateChangeListener;

    @Nullable
    public OnSilenceStateChangeListener getOnSilenceStateChangeListener() {
        return onSilenceStateChangeListener;
    }

    public void setOnSilenceStateChangeListener(@Nullable OnSilenceStateChangeListener onSilenceStateChangeListener) {
        this.onSilenceStateChangeListener = onSilenceStateChangeListener;
    }

    public boolean isSilence() {
        return mIsSilence;
    }

    public void setIsSilence(boolean isSilence) {
        // There is no equality check, so the listener fires even when the value is unchanged.
        // refreshDrawableState leads to onCreateDrawableState below, which updates the image.
        mIsSilence = isSilence;
        refreshDrawableState();
        if(onSilenceStateChangeListener != null)
            onSilenceStateChangeListener.onStateChange(mIsSilence);
    }

    public SilenceButton(Context context) {
        this(context, null);
    }

    public SilenceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SilenceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SilenceButton);
        mIsSilence = array.getBoolean(R.styleable.SilenceButton_isSilence,true);
        // The TypedArray is released once the one value has been read.
        array.recycle();
        setImageResource(R.drawable.selector_btn_sound);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Goes through setIsSilence so the image and the listener follow each click.
                setIsSilence(!isSilence());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableStates;
        if (mIsSilence) {
            // Asks for one spare slot to hold the custom state; mergeDrawableStates writes it into
            // the array's free space.
            drawableStates = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableStates, CUSTOM_STATES);
        } else {
            drawableStates = super.onCreateDrawableState(extraSpace);
        }
        return drawableStates;
    }

}
