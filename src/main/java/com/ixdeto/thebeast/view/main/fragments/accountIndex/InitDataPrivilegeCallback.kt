/*
 * Receives the outcome of a privilege claim from MyIndexPresenter. Both outcomes first dismiss the
 * progress dialog. On success it shows GiftPackReceivedSuccessAlertDialogFragment with the alert
 * bean as a parcelable argument, and on failure it toasts the message. The success dialog gets an
 * InitDataDismissListener, which reaches the presenter through this callback's internal fragment
 * field.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.os.Bundle
import com.ixdeto.thebeast.model.benefit.BenefitReceiveAlertBean
import com.ixdeto.thebeast.presenter.main.MyIndexPresenter
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.main.fragments.accountIndex.view.GiftPackReceivedSuccessAlertDialogFragment

/**
 * 我的页主数据弹窗专享回调
 */
class InitDataPrivilegeCallback : MyIndexPresenter.ReceivePrivilegeCallBack {

    internal val fragment: AccountHomePageFragment

    constructor(accountHomePageFragment: AccountHomePageFragment) {
        fragment = accountHomePageFragment
    }

    /**
     * 领取特权成功
     * @param alertBean 领取特权对话框数据bean
     */
    override fun onReceiveSuccess(alertBean: BenefitReceiveAlertBean) {
        JSProgressDialogUtils.dismiss()

        //弹出领取成功对话框
        var manager = fragment.fragmentManager
        // With no fragment manager, for example while the fragment is detached, no dialog is
        // shown, so the benefit reload on dismiss never happens.
        if (manager != null) {
            val receiveAlertDialog = GiftPackReceivedSuccessAlertDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable(
                "KEY_EXTRA_RECEIVE_ALERT_BEAN",
                alertBean
            )
            receiveAlertDialog.setArguments(bundle)
            receiveAlertDialog.mOnDismissListener = InitDataDismissListener(this, alertBean)
            receiveAlertDialog.show(manager, "TAG_RECEIVE_BENEFIT")
        }
    }

    /**
     * 领取特权失败回调
     * @param msg 领取特权失败提示
     */
    override fun onReceiveFailed(msg: String?) {
        JSProgressDialogUtils.dismiss()
        ToastUtils.show(msg)
    }
}
