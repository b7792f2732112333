/*
 * Shows or hides a progress indicator through the handler from UIUtils.getMainHandler. A shared
 * static flag stops repeated show calls until dismiss resets it.
 */
package com.ixdeto.thebeast.utils;

import android.app.Activity;

/**
 * 自定义加载提示弹窗的工具类
 *
 */
public class ProgressDialogUtils {
    public static boolean showFlag = false;

    public static void show(final Activity context) {
        if (showFlag)
            return;
        showFlag = true;
        UIUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BeastProgressBarUtils.show(context);
            }
        },0);
    }

    public static void dismiss() {
        // The flag is cleared at once, so a later show posts again.
        showFlag = false;
        UIUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BeastProgressBarUtils.dismiss();
            }
        },0);
    }
}
