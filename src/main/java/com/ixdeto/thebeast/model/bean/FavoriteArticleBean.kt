/*
 * Holds one page of favorited articles: offset, limit, total and sort settings, plus items that
 * each wrap an ArticleItem with its type and createTime.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class FavoriteArticleBean {

    open var offset: Int = 0
    open var limit: Int = 0
    open var total: Int = 0
    open var sortOrder: String? = null
    open var sortField: String? = null
    /**
     * Defaults to an empty list, so an unset page reads as no items rather than null.
     */
    open var items: List<SimpleArticle>? = ArrayList()

    /**
     * As inner classes, SimpleArticle and ArticleItem can only be created through an enclosing
     * FavoriteArticleBean instance.
     */
    inner class SimpleArticle {

        var id: Long = 0
        var type: String? = null
        var createTime: Double = 0.0
        var item: ArticleItem? = null

    }

    inner class ArticleItem {

        var id: Long = 0
        var title: String? = null
        var brief: String? = null
        var featureImage: String? = null

    }
}
