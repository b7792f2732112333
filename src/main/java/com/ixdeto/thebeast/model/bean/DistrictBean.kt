/*
 * Describes a district by id, names and city id, with child DistrictBean entries in data.
 */
package com.ixdeto.thebeast.model.bean

class DistrictBean {

    var id: Long = 0
    var name: String? = null
    var fullName: String? = null
    var cityId: Long = 0
    var data: List<DistrictBean>? = null
}
