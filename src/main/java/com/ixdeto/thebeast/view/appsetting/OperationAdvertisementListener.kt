/*
 * Click listener for the operation advertisement dialog, where closing dismisses the fragment
 * passed in and a click on the ad only shows a fixed toast.
 */
package com.ixdeto.thebeast.view.appsetting

import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.main.views.OperationAdvertisementDialogFragment

class OperationAdvertisementListener(private val fragment: OperationAdvertisementDialogFragment) :
    OperationAdvertisementDialogFragment.OperationAdvertisementClickListener {
    override fun onCloseOperationAdvertisement() {
        fragment.dismiss()
    }

    override fun onClickOperationAdvertisement() {
        ToastUtils.show("click")
    }
}
