/*
 * Builds a search link whose query text comes from the caller, such as the categoryId conditions
 * produced by getSearchCondition.
 */
package com.ixdeto.thebeast.network.deeplink.links

class CategoryLink(searchCondition:String) : BeastDeepLink(path="beastapp://search?$searchCondition") {

    companion object {
        /**
         * Repeats categoryId once per ID, joined by ampersands, so [1, 2] gives
         * categoryId=1&categoryId=2. Null or empty input gives an empty string, and the path then
         * ends with a bare question mark.
         */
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
