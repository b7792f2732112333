/*
 * A titled list of string options with a selected index that defaults to 0.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class SelectRingBean {
    var title: String? = null
    var options: ArrayList<String>? = null
    var selectIndex: Int = 0
}
