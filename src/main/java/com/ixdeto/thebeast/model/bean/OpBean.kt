/*
 * Holds one activity description, which starts as an empty string rather than null.
 */
package com.ixdeto.thebeast.model.bean

class OpBean{
    var activityDesc: String? = ""
}
