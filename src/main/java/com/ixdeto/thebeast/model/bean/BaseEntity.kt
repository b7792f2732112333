package com.ixdeto.thebeast.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Single-object form of BaseArrayEntity; data stays null when the response omits it. Read-only
 * in E (out), so an observer of BaseEntity<T?> also takes a BaseEntity<T>, as its callers use.
 */
class BaseEntity<out E> {
    @SerializedName("data")
    var data: @UnsafeVariance E? = null
    @SerializedName("message")
    var message: String? = null
    @SerializedName("code")
    var code: String? = null

    operator fun component1() = code
    operator fun component2() = data
}
