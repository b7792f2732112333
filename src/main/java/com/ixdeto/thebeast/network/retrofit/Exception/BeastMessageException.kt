/*
 * Exception keeping the given message, with a fixed default for null or empty.
 */
package com.ixdeto.thebeast.network.retrofit.Exception

class BeastMessageException(message: String?) : Exception(
    if (message.isNullOrEmpty()) "服务器错误" else message
)
