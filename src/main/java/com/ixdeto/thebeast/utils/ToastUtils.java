package com.ixdeto.thebeast.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixdeto.thebeast.jsbridge.BeastJsCallback;

/**
 * 吐司工具类: one shared Toast, so a new message replaces the one still showing.
 */
public class ToastUtils {

    /**
     * How long a short toast stays, used where the caller waits for the toast to go.
     */
    private static final long SHORT_DURATION_MILLIS = 2000;

    private static Toast sToast;

    public static void show(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UIUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    makeAndShow(text);
                }
            });
        } else {
            makeAndShow(text);
        }
    }

    private static Toast makeAndShow(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(UIUtils.getContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
        return sToast;
    }

    /**
     * Shows the toast and tells the listener when the toast view leaves the window. A toast
     * without its own view is treated as gone after the short duration.
     */
    public static void show(String text, final View.OnAttachStateChangeListener listener) {
        final Toast toast = makeAndShow(text == null ? "" : text);
        final View view = toast.getView();
        if (view != null && listener != null) {
            view.addOnAttachStateChangeListener(listener);
        } else if (listener != null) {
            UIUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onViewDetachedFromWindow(null);
                }
            }, SHORT_DURATION_MILLIS);
        }
    }

    /**
     * Shows the toast and answers the JS call (callbackId) once the toast has gone.
     */
    public static void show(String text, final BeastJsCallback callback, final String callbackId) {
        show(text);
        if (callback != null) {
            UIUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onCallBack("null", callbackId);
                }
            }, SHORT_DURATION_MILLIS);
        }
    }
}
