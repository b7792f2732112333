/*
 * Small Android helpers: a dp-to-pixel conversion, and reading styled attributes from an
 * AttributeSet with the TypedArray recycled afterwards.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

/**
 * Multiplies by the screen density and truncates toward zero; for example, 10 at density 2.75
 * gives 27.
 */
fun Int.dp(context: Context) = (this * context.resources.displayMetrics.density).toInt()

fun Context.useTypedArray(attrs: AttributeSet?, styles: IntArray, block: (ta: TypedArray) -> Unit) {
    // When there is no AttributeSet, the block is never called.
    if (attrs == null) return
    val ta = this.obtainStyledAttributes(attrs, styles)
    block(ta)
    ta.recycle()

}
