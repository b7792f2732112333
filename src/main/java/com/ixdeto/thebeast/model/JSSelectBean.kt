/*
 * Holds a selection request: a title, a list of options with icon, text and hint, and a selected
 * index that defaults to 0.
 */
package com.ixdeto.thebeast.model

/**
 * 弹窗请求
 */
class JSSelectBean {
    var selectIndex: Int = 0
    var options: ArrayList<SelectItem>? = ArrayList()
    var title: String? = null


    class SelectItem {
        var icon: String? = null
        var text: String? = null
        var hint: String? = null
    }
}
