/*
 * Waits for the benefit-received dialog to close and then asks the fragment's presenter to reload
 * member benefit info. It reaches the fragment through the privilege callback that created it.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.content.DialogInterface
import com.ixdeto.thebeast.model.benefit.BenefitReceiveAlertBean

/**
 * 关闭对话框回调
 */
internal class InitDataDismissListener : DialogInterface.OnDismissListener {

    private val alertBean: BenefitReceiveAlertBean
    private val owner:InitDataPrivilegeCallback

    constructor(
        owner: InitDataPrivilegeCallback,
        alertBean: BenefitReceiveAlertBean
    ) {
        this.owner = owner
        this.alertBean = alertBean
    }

    /**
     * 对话框关闭回调
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        // The !! throws if the presenter is null when the dialog closes.
        owner.fragment.mPresenter!!.requestMemberBenefitInfo()
    }
}
