/*
 * One page of FunnyPostStar items with its offset, limit and total, all starting null.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.PostItemsBean

import java.util.ArrayList

class PostStarsBean {

    var offset: Int? = null
    var limit: Int? = null
    var total: Int? = null
    var items: ArrayList<PostItemsBean.FunnyPostStar>? = null
}
