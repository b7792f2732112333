/*
 * Carries a card's type, title, content, from and to as nullable strings.
 */
package com.ixdeto.thebeast.model.bean

class NewCardBean {
    var type: String? = null
    var title: String? = null
    var content: String? = null
    var from: String? = null
    var to: String? = null

    interface NewCardType {
        /**
         * These are plain vals, not const, so Java reads them through Companion getters.
         */
        companion object {
            val NONE = "NONE"
            val EMPTY = "EMPTY"
            val WRITE = "WRITE"
            val VOICE = "VOICE"
        }
    }
}
