/*
 * Reports the soft keyboard opening or closing by watching the visible height of an activity's
 * window. setListener registers a new instance as a global layout listener on the decor view, and
 * the view tree keeps that instance; nothing is returned to remove it. On each layout pass the
 * visible frame height is compared with the last recorded height.
 */
package com.ixdeto.thebeast.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听: watches the visible height of the activity's window; a drop of more than
 * a fifth of the screen means the keyboard opened, the way back means it closed.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    private final OnSoftKeyBoardChangeListener listener;
    /**
     * Zero means no baseline yet; the first layout pass sets it.
     */
    private int rootViewVisibleHeight = 0;

    private KeyboardChangeListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.rootView = activity.getWindow().getDecorView();
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new KeyboardChangeListener(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        if (rootViewVisibleHeight == visibleHeight) {
            return;
        }
        // Example: a 2000 px decor view gives 400; visible height falling from 1900 to 1100 drops
        // by 800 > 400, so keyBoardShow(800) runs and 1100 becomes the baseline. Changes of 400 or
        // less leave the baseline as it was, so later passes are still compared with the old
        // value.
        int threshold = rootView.getHeight() / 5;
        if (rootViewVisibleHeight - visibleHeight > threshold) {
            if (listener != null) {
                listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
            }
            rootViewVisibleHeight = visibleHeight;
        } else if (visibleHeight - rootViewVisibleHeight > threshold) {
            if (listener != null) {
                listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
            }
            rootViewVisibleHeight = visibleHeight;
        }
    }
}
