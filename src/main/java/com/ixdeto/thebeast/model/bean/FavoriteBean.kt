/*
 * Extends ProductVariantBean with one page of favorites: paging and sort fields plus items, each
 * wrapping a SortProductBean.Item with a type and createTime.
 */
package com.ixdeto.thebeast.model.bean

class FavoriteBean : ProductVariantBean() {

    open var offset: Int = 0
    open var limit: Int = 0
    open var total: Int = 0
    open var sortOrder: String? = null
    open var sortField: String? = null
    open var items: List<Items>? = null

    inner class Items {

        var id: Int = 0
        var item: SortProductBean.Item? = null
        var type: String? = null
        var createTime: Long = 0

    }
}
