/*
 * A switch listener that sets the tracker's shared mCount to 1 while checked, and otherwise back
 * to mSettledSCount.
 */
package com.ixdeto.thebeast.view.appsetting

import android.widget.CompoundButton
import com.ixdeto.thebeast.tracker.BeastTracker

object DebugModeCountToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonCompoundView: CompoundButton?, state: Boolean) {
        if (state) {
            BeastTracker.mCount = 1
        } else {
            BeastTracker.mCount = BeastTracker.mSettledSCount
        }
    }
}
