/*
 * Generic Gson-mapped wrapper with list data, message and code keys; data starts empty.
 */
package com.ixdeto.thebeast.model.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class BaseArrayEntity<E> {
    @SerializedName("data")
    var data: ArrayList<E>? = ArrayList()
    @SerializedName("message")
    var message: String? = null
    @SerializedName("code")
    var code: String? = null
}
