/*
 * A click listener singleton that shows a fixed confirm toast on every click.
 */
package com.ixdeto.thebeast.view.appsetting

import android.view.View
import com.ixdeto.thebeast.utils.ToastUtils

object ConfirmToastClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ToastUtils.show("confirm")
    }
}
