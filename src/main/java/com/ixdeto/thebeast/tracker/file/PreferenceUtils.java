/*
 * Saves one tracker string in the app's default shared preferences under a fixed key and reads it
 * back. The preferences object is cached after the first call, so the context passed to later
 * calls is not used.
 */
package com.ixdeto.thebeast.tracker.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    private static SharedPreferences sSharedPreferences;

    private static SharedPreferences getPreference(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sSharedPreferences;
    }


    public static void setTrackerFile(Context context, String trackerContent) {
        getPreference(context).edit().putString("TRACKER_FILE",trackerContent).apply();
    }
    public static String getTrackerFile(Context context) {
        // Returns an empty string when nothing has been saved yet.
        return getPreference(context).getString("TRACKER_FILE","");
    }
}
