/*
 * Exception using the given message, or a fixed default text when null or empty.
 */
package com.ixdeto.thebeast.network.retrofit.Exception

class BeastNoDataException(message: String?) : Exception(
    if (message.isNullOrEmpty()) "数据为空" else message
)
