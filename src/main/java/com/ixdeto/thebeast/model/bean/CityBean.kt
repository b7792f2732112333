/*
 * City entry whose data list nests further CityBean entries, forming a tree.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class CityBean {
    var name: String? = null
    var fullName: String? = null
    var id: Long = 0
    var provinceId: Long = 0
    var data: List<CityBean>? = ArrayList()
}
