/*
 * Exception carrying the given message, or a fixed default when null or empty.
 */
package com.ixdeto.thebeast.network.retrofit.Exception

class BeastCommentDeletedException(message: String?) : Exception(
    if (message.isNullOrEmpty())  "评论已删除" else message
)
