/*
 * Turns a type string and an optional condition string into a BeastDeepLink object, or returns
 * null when the type is not recognized. buildByTypeAndCondition compares the type exactly and
 * case-sensitively against the companion constants. Most types pass the condition to a link class
 * unchanged. The category, categoryOversea and brand types first split it on commas and hand the
 * pieces to a static helper on the link class. The four upper-case types ignore the condition and
 * return fixed beastapp URIs.
 */
package com.ixdeto.thebeast.network.deeplink

import com.ixdeto.thebeast.network.deeplink.links.AllLink
import com.ixdeto.thebeast.network.deeplink.links.ArticleLink
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.network.deeplink.links.BrandLink
import com.ixdeto.thebeast.network.deeplink.links.BuLink
import com.ixdeto.thebeast.network.deeplink.links.CategoryLink
import com.ixdeto.thebeast.network.deeplink.links.CategoryOverseaLink
import com.ixdeto.thebeast.network.deeplink.links.CustomizationListLink
import com.ixdeto.thebeast.network.deeplink.links.GrouponLink
import com.ixdeto.thebeast.network.deeplink.links.ListLink
import com.ixdeto.thebeast.network.deeplink.links.NewLink
import com.ixdeto.thebeast.network.deeplink.links.NoneLink
import com.ixdeto.thebeast.network.deeplink.links.OverseaLink
import com.ixdeto.thebeast.network.deeplink.links.ProductLink
import com.ixdeto.thebeast.network.deeplink.links.ShopLink
import com.ixdeto.thebeast.network.deeplink.links.ShopStoryLink
import com.ixdeto.thebeast.network.deeplink.links.TagLink

class BeastDeepLinkBuilder {
    /**
     * Source-only retention: the annotation marks the type parameter, but nothing checks the value
     * at runtime, so any string can reach the when below.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class DeeplinkType

    companion object {
        const val DEEPLINK_TYPE_ALL = "all"
        const val DEEPLINK_TYPE_NEW = "new"
        const val DEEPLINK_TYPE_BU = "bu"
        const val DEEPLINK_TYPE_OVERSEA = "oversea"
        const val DEEPLINK_TYPE_BRAND = "brand"
        const val DEEPLINK_TYPE_CATEGORY_OVERSEA = "categoryOversea"
        const val DEEPLINK_TYPE_CATEGORY = "category"
        const val DEEPLINK_TYPE_GROUP = "group"
        const val DEEPLINK_TYPE_SHOP = "shop"
        const val DEEPLINK_TYPE_TAG = "tag"
        const val DEEPLINK_TYPE_ARTICLE = "article"
        const val DEEPLINK_TYPE_LIST = "list"
        const val DEEPLINK_TYPE_PRODUCT = "product"
        const val DEEPLINK_TYPE_DEEPLINK = "deeplink"
        const val DEEPLINK_TYPE_NONE = "none"
        const val DEEPLINK_TYPE_CUSTOMIZATION_LIST = "customization-list"
        const val DEEPLINK_TYPE_SHOP_STORY = "shop-story"
        /**
         * The last four types are upper case and the rest are lower case; since matching is
         * case-sensitive, "coupon" returns null and only "COUPON" builds the coupon link.
         */
        const val DEEPLINK_TYPE_COUPON = "COUPON"
        const val DEEPLINK_TYPE_POINT = "POINT"
        const val DEEPLINK_TYPE_PROFILE = "PROFILE"
        const val DEEPLINK_TYPE_WELFARE = "WELFARE"

        /**
         * Builds a new link object on each call and returns null only for an unknown type; all,
         * new, oversea, none, customization-list and the four upper-case types never read
         * condition.
         */
        fun buildByTypeAndCondition(@DeeplinkType type: String, condition: String?): BeastDeepLink? {
            when (type) {
                DEEPLINK_TYPE_DEEPLINK -> {
                    // A null or empty condition still yields a BeastDeepLink built from the empty
                    // string rather than null.
                    return if (condition.isNullOrEmpty()) {
                        BeastDeepLink("")
                    } else {
                        BeastDeepLink(condition)

                    }
                }
                DEEPLINK_TYPE_CUSTOMIZATION_LIST -> {
                    return CustomizationListLink()
                }
                DEEPLINK_TYPE_ALL -> {
                    val allLink = AllLink()
                    // The all, category and list types tag their link with a fromCategoryMainType
                    // query equal to the type name; no other type adds a query here.
                    allLink.addQuery("fromCategoryMainType", "all")
                    return allLink
                }
                DEEPLINK_TYPE_CATEGORY -> {
                    var searchCondition = ""
                    if (condition != null) {
                        // Splitting "12,34," gives [12, 34, ""], and dropLastWhile removes the
                        // trailing empty piece to leave [12, 34], while the inner empty piece in
                        // "12,,34" is kept. An empty condition splits to one empty piece that is
                        // dropped, so the helper gets no arguments; a null condition skips the
                        // helper and leaves searchCondition empty.
                        searchCondition = CategoryLink.getSearchCondition(
                                *condition.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                    }
                    val categoryLink = CategoryLink(searchCondition)
                    categoryLink.addQuery("fromCategoryMainType",
                            "category")
                    return categoryLink
                }
                DEEPLINK_TYPE_GROUP -> {
                    // The group, tag, shop, article, product, bu and shop-story links receive
                    // condition as given, null included.
                    return GrouponLink(condition)
                }
                DEEPLINK_TYPE_CATEGORY_OVERSEA -> {
                    var searchCondition = ""
                    if (condition != null) {
                        // Uses the same comma split as the category branch but adds no
                        // fromCategoryMainType query.
                        searchCondition = CategoryOverseaLink.getSearchCondition(
                                *condition.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                    }
                    return CategoryOverseaLink(searchCondition)
                }
                DEEPLINK_TYPE_LIST -> {
                    val listLink = ListLink(condition)
                    listLink.addQuery("fromCategoryMainType", "list")
                    return listLink
                }
                DEEPLINK_TYPE_TAG -> {
                    return TagLink(condition)
                }
                DEEPLINK_TYPE_SHOP -> {
                    return ShopLink(condition)
                }
                DEEPLINK_TYPE_ARTICLE -> {
                    return ArticleLink(condition)
                }
                DEEPLINK_TYPE_PRODUCT -> {
                    return ProductLink(condition)
                }
                DEEPLINK_TYPE_NEW -> {
                    return NewLink()
                }
                DEEPLINK_TYPE_OVERSEA -> {
                    return OverseaLink()
                }
                DEEPLINK_TYPE_BRAND -> {
                    var searchCondition = ""
                    if (condition != null) {
                        // Brand ids use the same split but go to getBrandIdString instead of
                        // getSearchCondition.
                        searchCondition = BrandLink.getBrandIdString(
                                *condition.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                    }
                    return BrandLink(searchCondition)
                }
                DEEPLINK_TYPE_BU -> {
                    return BuLink(condition)
                }
                DEEPLINK_TYPE_NONE -> {
                    return NoneLink()
                }
                DEEPLINK_TYPE_COUPON -> {
                    // These fixed URIs equal BEAST_DEEPLINK_COUPON, BEAST_DEEPLINK_SCORE_LIST,
                    // BEAST_DEEPLINK_PROFILE_SETTINGS and BEAST_DEEPLINK_POINTS_WELFARE in
                    // BeastDeepLinkHelper.
                    return BeastDeepLink("beastapp://coupon")
                }
                DEEPLINK_TYPE_POINT -> {
                    return BeastDeepLink("beastapp://score")
                }
                DEEPLINK_TYPE_PROFILE -> {
                    return BeastDeepLink("beastapp://profile-settings")
                }
                DEEPLINK_TYPE_WELFARE -> {
                    return BeastDeepLink("beastapp://entry?name=welfare")
                }
                DEEPLINK_TYPE_SHOP_STORY -> {
                    return ShopStoryLink(condition)
                }
                else -> return null
            }
        }
    }
}
