/*
 * Notified when a filter section opens or closes; the layout helper implements it.
 */
package com.ixdeto.thebeast.view.product.filter.listerner

import com.ixdeto.thebeast.model.bean.FilterMainSection

interface FilterMainSectionStateChangeListener {
    fun onSectionStateChanged(section: FilterMainSection, isOpen: Boolean)
}
