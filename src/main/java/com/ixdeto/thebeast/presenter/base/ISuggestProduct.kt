/*
 * Callbacks for a suggested-product request: completion, error, a got-products notice, the item
 * list on success, and a failure message.
 */
package com.ixdeto.thebeast.presenter.base

import com.ixdeto.thebeast.model.bean.SortProductBean

import java.util.ArrayList

interface ISuggestProduct {

    fun onSuggestProductComplete()

    fun onSuggestProductError()

    fun onGotSuggestProduct()

    fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>)

    fun onGetSuggestProductFailed(msg: String)
}
