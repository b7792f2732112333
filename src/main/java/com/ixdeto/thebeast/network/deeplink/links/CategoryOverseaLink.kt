/*
 * Builds a search link limited to overseas goods, with caller-supplied conditions appended after
 * overseasOnly=true&. getSearchCondition builds those conditions the same way as in CategoryLink.
 */
package com.ixdeto.thebeast.network.deeplink.links

/**
 * beastapp://search?overseasOnly=true&categoryId=...
 */
class CategoryOverseaLink(searchCondition:String) : BeastDeepLink(path="beastapp://search?overseasOnly=true&$searchCondition") {

    companion object {
        fun getSearchCondition(categoryIDsToSearch: Array<String>?): String {
            if (categoryIDsToSearch == null || categoryIDsToSearch.size <= 0) {
                return ""
            }

            val searchText = StringBuilder()

            if (categoryIDsToSearch.size > 0) {
                // 第一个条件前不加&
                var isFirstSearch = true

                for (categoryId in categoryIDsToSearch) {
                    if (isFirstSearch) {
                        isFirstSearch = false
                    } else {
                        searchText.append("&")
                    }
                    searchText.append("categoryId=").append(categoryId)
                }
            }
            return searchText.toString()
        }
    }
}
