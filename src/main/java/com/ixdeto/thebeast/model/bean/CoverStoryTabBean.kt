/*
 * Holds a tab title and a list of shop id strings, which starts empty.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class CoverStoryTabBean {
    var title :String? = null
    var shopIds: ArrayList<String>? = ArrayList()
}
