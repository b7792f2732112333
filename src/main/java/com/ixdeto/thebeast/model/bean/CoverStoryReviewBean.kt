/*
 * Holds a total count and a list of SimpleCoverStoryBean summaries with shop and title fields.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.ImageData

import java.util.ArrayList

class CoverStoryReviewBean {
    /**
     * Not tied to reviews.size; the two can differ.
     */
    var total: Long = 0
    var reviews: ArrayList<SimpleCoverStoryBean>? = ArrayList()

    class SimpleCoverStoryBean {

        var shopId: Long = 0
        var id: Long = 0
        var shopName: String? = null
        var titleImage: ImageData? = null
        var vol: String? = null
        var title: String? = null

    }
}
