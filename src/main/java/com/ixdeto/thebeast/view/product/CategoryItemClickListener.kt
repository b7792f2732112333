/*
 * Works only through the activity's shared fields: it updates the category selection and the
 * adapter, writes the new query into the presenter, then asks the activity for page one. The next
 * load-more in ProductListScrollListener reuses that query.
 */
package com.ixdeto.thebeast.view.product

import com.ixdeto.thebeast.view.product.adapter.CategoryListRecyclerViewAdapter

/**
 * Picking another category in the row above the list: marks it selected, centres it, rebuilds the
 * list query from its link the same way onGetCategoryByTitleSuccess does and loads the first page.
 */
class CategoryItemClickListener(private val activity: ProductListSlidingActivity) : CategoryListRecyclerViewAdapter.CategoryListItemClickListener {

    override fun onClick(position: Int) {
        val categoryList = activity.categoryList
        // && binds tighter than ||, so a second tap on the item that is already selected returns
        // early, as does any index outside the list. Neither reloads anything.
        if (position < 0 || position >= categoryList.size || position == activity.categorySelectPosition && categoryList[position].selected) {
            return
        }
        // Exactly one category stays selected.
        categoryList.forEachIndexed { index, bean -> bean.selected = index == position }
        activity.categorySelectPosition = position
        activity.categoryChildTitle = categoryList[position].title
        activity.categoryListRecyclerViewAdapter?.notifyDataSetChanged()
        activity.recyclerViewCategoryListScrollToSelectPosition(position)

        val presenter = activity.mPresenter
        val pageName = activity.mPageName
        // The discount filter survives a switch. With a discount query, link type "category",
        // value 12 and pageName "home", the result is
        // "param=discount&categoryId=12&pageName=home".
        var query = if (presenter?.mStringQuery?.contains("param=discount") == true) "param=discount&" else ""
        // A null link, a null value or an unknown type leaves only the discount prefix, if there
        // is one.
        categoryList[position].link?.value?.let {
            when (categoryList[position].link?.type) {
                "category" -> query += "categoryId=" + it + (if (!pageName.isNullOrEmpty()) "&pageName=$pageName" else "")
                "list" -> query += "listId=" + it + (if (!pageName.isNullOrEmpty()) "&pageName=$pageName" else "")
                "all" -> query += if (!pageName.isNullOrEmpty()) "pageName=$pageName" else ""
            }
        }
        presenter?.mStringQuery = query
        // Set false here, the opposite of the load-more path, which sets it true.
        activity.mIsLoadingMoreFlag = false
        // Offset 0 requests the first page with the new query and the current filters.
        activity.requsetProductList(0, activity.mItemCount, presenter?.mStringQuery, presenter?.selectedFilterString)
    }
}
