/*
 * A switch listener that inverts the app-wide trackSend flag on every change, without reading
 * isChecked.
 */
package com.ixdeto.thebeast.view.appsetting

import android.widget.CompoundButton
import com.ixdeto.thebeast.MainApplication

object DebugModeSendToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        MainApplication.trackSend = !MainApplication.trackSend
    }
}
