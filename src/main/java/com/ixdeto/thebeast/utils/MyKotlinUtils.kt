/*
 * Measures and cuts strings by a width where each char below 0x80 counts 1 and every other UTF-16
 * char counts 2. The functions share no state.
 */
package com.ixdeto.thebeast.utils

import android.text.TextUtils

/**
 * 切割字符串工具类
 */
internal object MyKotlinUtils {

    fun countText(content: String): Int {
        if (TextUtils.isEmpty(content)) return 0
        var count = 0
        for (i in 0 until content.length) {
            // For example, "ab中" counts 1+1+2 = 4.
            val value = content[i].toInt()
            if (value < 0x80) {
                count += 1
            } else {
                count += 2
            }
        }
        return count
    }

    /**
     * The loop keeps going past the limit but appends nothing more, since count only grows. For
     * example, "a中b" with limit 2 gives "a", because 中 brings the count to 3.
     */
    fun getSubText(content: String, limit: Int): String {
        if (TextUtils.isEmpty(content)) return ""
        var count = 0
        var text = ""
        for (i in 0 until content.length) {
            val c = content[i]
            if (c.toInt() < 0x80) {
                count += 1
            } else {
                count += 2
            }
            if (count <= limit) {
                text += content[i]
            }
        }
        return text
    }

    fun handleText(content: String, maxLen: Int): String {

        if (TextUtils.isEmpty(content)) return content
        var length = 0
        var cutIndex = 0

        for (i in 0 until (content.length)) {
            if (content[i].toInt() < 0x80)
                length++
            else length += 2
            // A wide char that ends exactly one past maxLen is still kept. For "ab中" with maxLen
            // 3, cutIndex becomes 2, and the result is the whole "ab中".
            if (maxLen == length) {
                cutIndex = i
            } else if (content[i].toInt() >= 0x80 && maxLen + 1 == length) {
                cutIndex = i
            }

        }

        return if (length > maxLen) {
            content.substring(0, cutIndex + 1)
        } else {
            content
        }
    }
}
