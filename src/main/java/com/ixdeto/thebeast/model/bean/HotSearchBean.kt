/*
 * A hot search entry with type constants for keyword and deeplink entries; its fields default to
 * empty values, not null.
 */
package com.ixdeto.thebeast.model.bean

class HotSearchBean {
    companion object {
        const val TYPE_KEYWORD = "KEYWORD"
        const val TYPE_DEEPLINK = "DEEPLINK"
    }

    var name: String? = ""
    var type: String? = ""
    var deeplink: String? = ""
    var linkType: String? = ""
    var highlight: Boolean? = false

    constructor()

    /**
     * This constructor leaves linkType empty and highlight false.
     */
    constructor(name: String, type: String, deepLink: String):this(){
        this.name = name
        this.type = type
        this.deeplink = deepLink
    }
}
