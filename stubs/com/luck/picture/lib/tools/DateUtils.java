/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.tools.DateUtils (the forked module is not
 * served by any registry): formats a media duration.
 */
package com.luck.picture.lib.tools;

import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** Milliseconds as "mm:ss" ("h:mm:ss" from one hour on). */
    public static String timeParse(long duration) {
        long totalSeconds = Math.max(0, Math.round(duration / 1000.0));
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }
}
