/*
 * Callbacks for taps in the filter grid.
 */
package com.ixdeto.thebeast.view.product.filter.listerner

import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainSection
import com.ixdeto.thebeast.model.bean.FilterMoreBean

interface FilterMainItemClickListener {
    fun itemClicked(section: FilterMainSection, item: FilterBaseBean)
    fun sectionExpandClicked(section: FilterMainSection)
    /**
     * Overloads resolve by static type, so a FilterMoreBean held as a FilterBaseBean reaches the
     * first itemClicked, not this one.
     */
    fun itemClicked(section: FilterMainSection, more: FilterMoreBean)
    fun itemClicked(section: FilterMainSection)
}
