/*
 * Shows a short toast for text or a number, but throttles with one static flag. After a toast is
 * shown, further calls are dropped until a Timer thread resets the flag 2000 ms later. Numeric
 * overloads turn the value into text with string concatenation, so 1.5f shows "1.5".
 */
package com.ixdeto.thebeast.view.scan.zxing;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

    private static boolean canToast = true;

    private static int DURATION = Toast.LENGTH_SHORT;

    public static void showToast(Context context, int message) {
        showToast(context, "" + message);
    }

    public static void showToast(Context context, float message) {
        showToast(context, "" + message);
    }

    public static void showToast(Context context, double message) {
        showToast(context, "" + message);
    }

    public static void showToast(Context context, long message) {
        showToast(context, "" + message);
    }

    public static void showToast(Context context, String message) {
        // Blank text shows nothing and does not start the throttle window.
        if (StringUtils.isBlank(message)) {
            return;
        }
        // Calls made while the flag is false are discarded, not queued.
        if (canToast) {
            canToast = false;
            final Toast toast = Toast.makeText(context, message, DURATION);
            toast.show();

            // Each shown toast creates its own Timer, and cancelling it inside run lets its thread
            // end.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    canToast = true;
                    timer.cancel();
                }
            }, 2000);
        }
    }

}
