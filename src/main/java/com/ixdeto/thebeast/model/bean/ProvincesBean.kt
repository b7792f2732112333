/*
 * Region node whose data list nests child ProvincesBean entries, empty by default.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class ProvincesBean {
    var name: String? = null
    var countryId: Long = 0
    var fullName: String? = null
    var id: Long = 0
    var data: List<ProvincesBean>? = ArrayList()
}
