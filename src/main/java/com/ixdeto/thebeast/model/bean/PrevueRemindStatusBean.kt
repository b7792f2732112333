/*
 * Holds a title and a message, both nullable and null by default.
 */
package com.ixdeto.thebeast.model.bean

class PrevueRemindStatusBean {

    var title: String? = null
    var message: String? = null
}
