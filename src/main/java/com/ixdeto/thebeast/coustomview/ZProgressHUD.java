/*
 * Shows a modal loading box: a dark, rounded, centred panel with a spinner and an optional message
 * under it. The constructor builds the whole view tree in code, with every size given in dp and
 * scaled by screen density, and reduces the dialog window to a transparent, centred frame.
 * getInstance keeps one dialog for the last context it was given, and setMessage fills in or hides
 * the text.
 */
package com.ixdeto.thebeast.coustomview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress HUD: a small dark rounded box with a spinner and a message, shown as a dialog in the
 * middle of the screen. One instance is kept per context; back dismisses it.
 */
public class ZProgressHUD extends Dialog {

    /**
     * Cached dialog shared by every getInstance caller. It keeps the context it was built with
     * until a call with a different context replaces it.
     */
    private static ZProgressHUD sInstance;

    private final Context mContext;
    private final TextView mMessageView;

    public static ZProgressHUD getInstance(Context context) {
        // Contexts are compared by identity, so asking with activity A, then B, then A again
        // builds three dialogs.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ZProgressHUD(context);
        }
        return sInstance;
    }

    private ZProgressHUD(Context context) {
        super(context);
        mContext = context;
        // Must come before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Example: at density 2.0 the padding is 40 px, the minimum width 220 px and the spinner
        // 80 by 80 px. The int cast truncates, so density 2.625 gives 52 px of padding.
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (110 * density));
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC, about 80 percent opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(14);
        mMessageView.setGravity(Gravity.CENTER);
        // Hidden until setMessage gets non-empty text, so the box shows only the spinner at first.
        mMessageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = (int) (12 * density);
        box.addView(mMessageView, messageParams);

        setContentView(box);
        // Taps outside do not close the dialog, but back still cancels it because it stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Transparent window background, so only the rounded box is visible and the default
            // dialog frame is not.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        // null and "" hide the line, while a string of spaces still shows it.
        mMessageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
