/*
 * Holds one shared Gson instance that writes null fields out explicitly instead of omitting them.
 */
package com.ixdeto.thebeast.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils {
    val mGson: Gson

    init {
        mGson = GsonBuilder().serializeNulls().create()
    }

}
