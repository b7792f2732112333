/*
 * Holds one mutable selection flag, false by default, for an indicator entry.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.model

class IndicatorItemSelectedBean {
    var selected : Boolean = false
}
