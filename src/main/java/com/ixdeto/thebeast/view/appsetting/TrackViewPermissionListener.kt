/*
 * Permission callback that, once granted, puts the tracker's list view into the window manager as
 * an overlay using wmParams, while a denial shows a fixed toast.
 */
package com.ixdeto.thebeast.view.appsetting

import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.ToastUtils

class TrackViewPermissionListener :
    CheckRequestPermissionListener {
    override fun onPermissionOk(permission: Permission) {
        try {
            // Removing the view first lets a second grant re-add it rather than adding it twice.
            BeastTrackerPrint.wm.removeViewImmediate(BeastTrackerPrint.mTrackListView)
        } catch (e: Exception) {
            // the view was not attached yet
        }
        BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
    }

    override fun onPermissionDenied(permission: Permission) {
        ToastUtils.show("很抱歉，未能获取对应权限。")
    }
}
