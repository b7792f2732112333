/*
 * Listener contract for a filter-list request: success with the list, failure with a message, an
 * error, or completion.
 */
package com.ixdeto.thebeast.presenter.product

import com.ixdeto.thebeast.model.bean.FilterMainBean

import java.util.ArrayList

interface IFilterList {
    fun onFilterListComplete()
    fun onFilterListError()
    fun onGetFilterListSuccess(value: ArrayList<FilterMainBean>)
    fun onGetFilterListFailed(msg: String)
}
