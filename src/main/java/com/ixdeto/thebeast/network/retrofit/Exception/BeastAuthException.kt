/*
 * Exception carrying the given message, or a fixed default when it is null or empty.
 */
package com.ixdeto.thebeast.network.retrofit.Exception

class BeastAuthException(message: String?) : Exception(
    if (message.isNullOrEmpty()) "请重新登录" else message
)
