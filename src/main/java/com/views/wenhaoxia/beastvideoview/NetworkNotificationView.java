/*
 * A notice panel with a title and one action button, both found in a layout inflated into this
 * view by the constructor; the player view shows it as its top overlay.
 */
package com.views.wenhaoxia.beastvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class NetworkNotificationView extends FrameLayout {

    public final TextView titleView;
    public final Button button;

    public NetworkNotificationView(Context context) {
        this(context, null);
    }

    public NetworkNotificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkNotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_play_video_net_status_notification, this);

        titleView = findViewById(R.id.textView);
        button = findViewById(R.id.button);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Sets the button text and replaces any earlier click listener with the given one.
     */
    public void setButton(String title, View.OnClickListener onClickListener) {
        this.button.setText(title);
        this.button.setOnClickListener(onClickListener);
    }
}
