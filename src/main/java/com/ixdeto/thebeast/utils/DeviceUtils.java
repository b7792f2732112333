/*
 * Reads the app's version name from the package manager, for the calling context's own package.
 */
package com.ixdeto.thebeast.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a versionName also yields "", so callers never get null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
