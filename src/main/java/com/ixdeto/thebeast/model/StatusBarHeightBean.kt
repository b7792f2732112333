/*
 * Wraps one status bar height value, which is 75 until something assigns another.
 */
package com.ixdeto.thebeast.model

class StatusBarHeightBean {
    var height: Int = 75
}
