/*
 * Holds an icon, a title and items, each pairing a link type with a list of strings.
 */
package com.ixdeto.thebeast.model.benefit

class BenefitReceivedToastBean {
    var icon: String? = null
    var title: String? = null
    var items: ArrayList<ToastItemBean>? = ArrayList()

    class ToastItemBean{
        var linkType: String? = null
        var contents: ArrayList<String>? = ArrayList()

    }


}
