/*
 * One page of post items with a nullable offset, limit, sort order and sort field.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.PostItemsBean

import java.util.ArrayList

class SocialTopicFunnyPostItemsBean {
    var offset: Int? = null
    var limit: Int? = null
    var sortOrder: String? = null
    var sortField: String? = null
    var items: ArrayList<PostItemsBean>? = null
}
