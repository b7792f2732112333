/*
 * Shows whatever failure message the presenter passes in as a toast, unchanged.
 */
package com.ixdeto.thebeast.view.product

import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.ToastUtils

class GetFailToastCallback: ProductDetailPresenter.GetFailCallBack{
    override fun onGetFailMsg(msg: String) {
        ToastUtils.show(msg)
    }
}
