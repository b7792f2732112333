package com.ixdeto.thebeast.model.bean

class ShareStateBean {
    /**
     * Kept as a String, so the numeric codes arrive as text.
     */
    var state: String? = null  // INSTALLED 1   NOT_INSTALL 2   OTHERS  3
}
