/*
 * Shared, stateless click listener: it closes the dialog on its positive or negative button and
 * reports every click to the analytics tracker.
 */
package com.ixdeto.thebeast.jsbridge

import android.content.DialogInterface

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 对话框按钮点击后关闭对话框
 */
internal object DialogButtonClickListener : DialogInterface.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            DialogInterface.BUTTON_POSITIVE -> dialog.dismiss()
            else -> {
            }
        }
        // Runs for every button, including ones that leave the dialog open.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
