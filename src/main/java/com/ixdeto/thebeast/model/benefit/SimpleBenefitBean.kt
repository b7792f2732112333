/*
 * Holds a benefit's id, name and three icon strings, each null by default.
 */
package com.ixdeto.thebeast.model.benefit

class SimpleBenefitBean {
    var id = 0
    var name: String? = null
    //未点击的ICON
    var icon: String? = null
    //第二张未点击的ICON
    var icon2: String? = null
    //点击的ICON
    var pressedIcon: String? = null
}
