/*
 * Creates Typeface objects from app assets by path and keeps up to ten of them in an LRU cache, so
 * repeated lookups for the same path reuse one instance. The path constants name the bundled font
 * assets that callers pass to getFont.
 */
package com.ixdeto.thebeast.utils

import android.graphics.Typeface
import androidx.collection.LruCache
import kotlin.annotation.AnnotationRetention

object FontLoader {
    const val PATH_FUNCTION_REGULAR = "fonts/FunctionRegular.ttf"
    const val PATH_FUNCTION_BOLD = "fonts/FunctionBold.ttf"
    const val PATH_FUNCTION_ICONFONT = "fonts/iconfont.ttf"

    const val PATH_FONT_GROTESK_BOOK = "fonts/FGroteskBook.otf"
    const val PATH_FONT_GROTESK_THIN = "fonts/FGroteskThin.otf"
    const val PATH_FONT_GROTESK_DEMI = "fonts/FGroteskDemi.otf"

    @Retention(AnnotationRetention.SOURCE)
    annotation class FontAssertPath

    private var MAX_CACHE_SIZE = 10
    /**
     * The capacity is read from MAX_CACHE_SIZE only once, here, so changing that var later has no
     * effect on the cache.
     */
    private val fontCache = LruCache<String, Typeface>(MAX_CACHE_SIZE)


    fun getFont(@FontAssertPath fontPath: String): Typeface {
        // On a cache miss, the font is created from the assets of UIUtils.getContext(), stored
        // under its path, and returned; a null typeface throws a RuntimeException instead.
        return fontCache.get(fontPath) ?: kotlin.run {
            val typeface = Typeface.createFromAsset(UIUtils.getContext().assets, fontPath)
            if (typeface == null) {
                throw RuntimeException("没有找到字体文件.")
            } else {
                fontCache.put(fontPath, typeface)
                typeface
            }
        }

    }

}
