/*
 * Reports whether the app may post notifications, asking NotificationManagerCompat on KitKat and
 * later and assuming true on older releases.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

/**
 * 推送权限管理类
 */
object NotificationsUtils {
    fun isNotificationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        } else {
            true
        }
    }
}
