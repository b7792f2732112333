/*
 * Exception whose message falls back to a fixed default when null or empty.
 */
package com.ixdeto.thebeast.network.retrofit.Exception

class BeastDiscoverDeletedException(message: String?) : Exception(
    if (message.isNullOrEmpty()) "八卦已删除" else message
)
