/*
 * Holds a list of HotSearchBean entries plus a default keyword string.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class AssociationRecommendSearchBean {


    var recommendList: ArrayList<HotSearchBean>? = ArrayList()
    var defaultKeywords: String? = null


    /**
     * Stores the given list reference itself, not a copy.
     */
    constructor(recommendList: ArrayList<HotSearchBean>, defaultKeywords: String) {
        this.recommendList = recommendList
        this.defaultKeywords = defaultKeywords
    }

    /**
     * Keeps the empty list and a null keyword.
     */
    constructor() {}

}
