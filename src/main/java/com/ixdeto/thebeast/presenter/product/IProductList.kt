/*
 * Listener contract for a product-list request, with a pre-request hook added to the success,
 * failure, error and completion signals.
 */
package com.ixdeto.thebeast.presenter.product

import com.ixdeto.thebeast.model.bean.SortProductBeanNew

interface IProductList {
    fun onPreProductList()
    fun onProductListComplete()
    fun onProductListError()
    fun onGetProductListSuccess(value: SortProductBeanNew)
    fun onGetProductListFailed(msg: String)
}
