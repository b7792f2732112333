/*
 * Shows at most one modal loading box, a spinner with an optional line of text, after an optional
 * delay, and hides it again. Both show and dismiss post their work to UIUtils' main handler, so
 * they can be called from any thread. The generation counter links the two: show remembers its
 * value when called, and dismiss raises it before posting the teardown, so a show still waiting on
 * the handler is dropped. sDialog is the one dialog owned here; showNow closes it before it builds
 * a new one.
 */
package com.ixdeto.thebeast.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog of the web (JS) flows: a spinner with an optional text, one at a time.
 * The int argument is the delay in ms before the dialog shows (posted to the main handler,
 * like ProgressDialogUtils).
 */
public class JSProgressDialogUtils {

    /**
     * The dialog currently owned here, or null once it is dismissed or its show() failed.
     */
    private static Dialog sDialog;
    /**
     * Raised by each dismiss(); a delayed show only goes ahead if this still holds the value it
     * saw when it was posted.
     */
    private static volatile int sShowGeneration;

    public static void show(Context context) {
        show(context, null, 0);
    }

    public static void show(Context context, String text) {
        show(context, text, 0);
    }

    public static void show(Context context, int delayMillis) {
        show(context, null, delayMillis);
    }

    public static void show(final Context context, final String text, int delayMillis) {
        if (context == null) {
            return;
        }
        // Example: show(ctx, 500) reads 0, and dismiss() 100 ms later makes it 1, so at 500 ms the
        // runnable sees 0 != 1 and shows nothing.
        final int generation = sShowGeneration;
        UIUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != sShowGeneration) {
                    return;
                }
                showNow(context, text);
            }
        }, delayMillis);
    }

    private static void showNow(Context context, String text) {
        // A finishing activity cannot host a new dialog window, so the show is skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Keeps a single dialog: any earlier one is closed and released before it is replaced.
        dismissNow();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = UIUtils.dp2px(20);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Semi-transparent black box with rounded corners, drawn by the layout itself because the
        // window background is cleared below.
        background.setColor(0xCC000000);
        background.setCornerRadius(UIUtils.dp2px(8));
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, UIUtils.dp2px(10), 0, 0);
            layout.addView(textView);
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Neither the back key nor a tap outside closes it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window with no dim leaves just the rounded box visible over the page.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        // Stored before show() so the catch can release it if the window cannot be added.
        sDialog = dialog;
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            sDialog = null;
        }
    }

    public static void dismiss() {
        sShowGeneration++;
        UIUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private static void dismissNow() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released even when dismiss() threw, so the next show starts clean.
            sDialog = null;
        }
    }
}
