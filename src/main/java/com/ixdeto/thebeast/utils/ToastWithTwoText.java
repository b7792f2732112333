/*
 * Builds a two-line toast view in code, a bold title over a smaller text inside a rounded dark
 * box, and shows it as a short toast centred on the screen. createToastConfig only keeps the
 * context; each ToastShow call builds a new view and a new Toast, and nothing is shared between
 * calls.
 */
package com.ixdeto.thebeast.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A centred toast with a bold title line and a text line below it.
 */
public class ToastWithTwoText {

    private final Context mContext;

    private ToastWithTwoText(Context context) {
        mContext = context;
    }

    public static ToastWithTwoText createToastConfig(Context context) {
        return new ToastWithTwoText(context);
    }

    public void ToastShow(String title, String text) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = UIUtils.dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(UIUtils.dp2px(8));
        layout.setBackground(background);

        TextView titleView = new TextView(mContext);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        // setTextSize without a unit is in sp: 16 sp for the title and 13 sp for the text.
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);
        // A 6 dp gap separates the text from the title.
        textView.setPadding(0, UIUtils.dp2px(6), 0, 0);
        layout.addView(textView);

        // The Toast is created on the application context, while its views are built on the
        // context given to createToastConfig.
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The custom layout replaces the toast's default view, and the gravity above centres it
        // instead of using the default position.
        toast.setView(layout);
        toast.show();
    }
}
