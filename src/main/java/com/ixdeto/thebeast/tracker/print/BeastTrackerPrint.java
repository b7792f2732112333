/*
 * Keeps static state for an on-screen debug overlay. This is a shared list of tracker lines and a
 * ListView bound to that list through TrackDebugListAdapter. It also holds window parameters for a
 * full-width strip at the top of the screen that takes neither touches nor focus. initInfoBar
 * builds the list view and initWindowManager prepares the window manager and its parameters.
 * Nothing here adds the view to the window. removeView detaches it only when both wm and the list
 * view exist, and it catches and prints any exception from the window manager.
 */
package com.ixdeto.thebeast.tracker.print;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

public class BeastTrackerPrint {

    public static WindowManager wm;
    public static WindowManager.LayoutParams wmParams;

    public static boolean trackDebug;
    /**
     * The adapter wraps this same list instance, so entries added here appear only after the
     * adapter is told its data changed.
     */
    public static ArrayList<String> mTrackList = new ArrayList<>();

    public static ListView mTrackListView;
    public static TrackDebugListAdapter mTrackDebugListAdapter;

    public static void initInfoBar(Context context) {
        mTrackListView = new ListView(context);
        mTrackDebugListAdapter = new TrackDebugListAdapter(mTrackList);
        mTrackListView.setDividerHeight(0);
        mTrackListView.setAdapter(mTrackDebugListAdapter);
    }

    public static void initWindowManager(Context context) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.gravity = Gravity.TOP;
        wmParams.y = 0;
    }

    public static void removeView() {
        try {
            if (wm != null && mTrackListView != null) {
                wm.removeView(mTrackListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
