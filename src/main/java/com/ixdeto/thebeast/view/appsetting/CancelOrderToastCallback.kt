/*
 * Answers the order-cancel reason dialog's click with a fixed toast and ignores the passed reason.
 */
package com.ixdeto.thebeast.view.appsetting

import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.order.orderdetail.dialog.OrderCancelReasonDialogFragment

class CancelOrderToastCallback : OrderCancelReasonDialogFragment.ClickCancelOrderCallBack {
    override fun onClickCancelOrder(reason: String?) {
        ToastUtils.show("取消")
    }
}
