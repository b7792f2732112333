/*
 * Builds an entry link to a product list filtered by brands. getBrandIdString turns an array of
 * brand IDs into the brandId parameter, and the constructor appends it after the ampersand in the
 * path.
 */
package com.ixdeto.thebeast.network.deeplink.links

/**
 * class
 * BrandLink
 * brandIDs to search 品牌页面ID列表，用逗号分隔
 * to beastapp://entry?name=product-list&brandId=112,81
 * 跳转到对应的品牌列表展示页面
 */
class BrandLink(searchCondition:String) : BeastDeepLink(path="beastapp://entry?name=product-list&$searchCondition") {
    companion object {
        /**
         * @return "brandId=119,120,121"
         */
        fun getBrandIdString(brandIDsToSearch: Array<String>?): String {
            if (brandIDsToSearch == null || brandIDsToSearch.size <= 0) {
                return ""
            }

            val searchText = StringBuilder()

            if (brandIDsToSearch.size > 0) {
                //如果传过来的brand_id拼成字符串，会重复有个brandId了，边写边干掉第一个
                var isFirstSearch = true

                for (brandId in brandIDsToSearch) {
                    if (isFirstSearch) {
                        searchText.append("brandId=")
                        isFirstSearch = false
                    } else {
                        searchText.append(",")
                    }
                    searchText.append(brandId)
                }
            }
            return searchText.toString()
        }
    }




}
