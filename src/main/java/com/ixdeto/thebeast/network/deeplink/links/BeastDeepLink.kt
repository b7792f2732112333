/*
 * Base class for app deep links: each subclass fixes a path string when it is built, callers can
 * extend it with query text, and the result can be read back as a parsed Uri.
 */
package com.ixdeto.thebeast.network.deeplink.links

import android.net.Uri
import java.util.Locale

open class BeastDeepLink {

    var path: String
        internal set

    constructor(path : String){
        this.path = path
    }

    companion object {
        const val SCHEME_BEASTSHOP = "beastapp"
    }

    val uri: Uri
        get() = Uri.parse(path)

    /*
     * Appends key=value as a query parameter
     */
    fun addQuery(key: String, value: String) {
        if(!path.contains("?")) {
            path += "?"
            path += String.format(Locale.CHINA, "%s=%s", key, value)
        }else{
            path += String.format(Locale.CHINA, "&%s=%s", key, value)
        }
    }

    fun addString(queryString: String) {
        path += queryString

    }

}
