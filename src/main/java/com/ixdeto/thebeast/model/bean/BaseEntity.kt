package com.ixdeto.thebeast.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Single-object form of BaseArrayEntity; data stays null when the response omits it.
 */
class BaseEntity<E> {
    @SerializedName("data")
    var data: E? = null
    @SerializedName("message")
    var message: String? = null
    @SerializedName("code")
    var code: String? = null

    operator fun component1() = code
    operator fun component2() = data
}
