/*
 * Builds image URLs by appending either a style suffix (width, quality, format) or an
 * x-oss-process resize query to a source URL. Each getter fixes the format and width for one place
 * in the UI and delegates to getStyleString, which checks the quality and formats the suffix.
 */
package com.ixdeto.thebeast.utils

import androidx.annotation.StringDef
import java.util.Locale

object ImageUrlHelper {


    const val FORMAT_JPEG = "jpg"
    const val FORMAT_PNG = "png"
    const val FORMAT_WEBP = "webp"
    const val FORMAT_GIF = "gif"


    @StringDef(FORMAT_JPEG, FORMAT_PNG, FORMAT_WEBP, FORMAT_GIF)
    annotation class Format

    // 生成图片样式后缀，如 @1080w_90q.webp
    private fun getStyleString(@Format format: String, width: Int, quality: Int): String {

        // Quality must be in 1..100, or a RuntimeException is thrown; width is not checked.
        if (quality <= 0 || quality > 100) {
            throw RuntimeException("错误额质量大小（${quality}）")
        }

        // A fixed Locale keeps the digit formatting the same on every device; for example, GIF,
        // 720 and 90 give @720w_90q.gif.
        return String.format(Locale.CHINA, "@%dw_%dq.%s", width, quality, format)
    }

    /**
     * 首页顶部轮播图的主体图片。
     */
    fun getMainPageBannerImageUrl(src: String?): String {
        // A null src is concatenated as the text "null" followed by the suffix.
        return src + getStyleString(FORMAT_WEBP, 1080, 90)
    }

    /**
     * 首页每日图片。
     */
    fun getMainPageDailyImageUrl(src: String?): String {
        return src + getStyleString(FORMAT_WEBP, 1080, 90)
    }

    /**
     * 产品介绍详细图片。
     */
    fun getProductIntroductionDetailImageUrl(src: String?): String {
        return src + getStyleString(FORMAT_WEBP, 720, 90)
    }

    fun getBannerGifUrl(src: String?): String {
        return src + getStyleString(FORMAT_GIF, 720, 90)
    }

    fun getDailyGifUrl(src: String?): String {
        return src + getStyleString(FORMAT_GIF, 720, 90)
    }

    fun getUnboxingItemUrl(src: String?): String {
        // The width is half the screen width in pixels, using integer division; for example, a
        // 1080-pixel screen gives @540w_90q.webp.
        return src + getStyleString(FORMAT_WEBP, UIUtils.getScreenWidth(UIUtils.getContext()) / 2, 90)
    }

    /**
     * 判断链接是否被压缩过
     * @param src 链接地址
     * @return Boolean
     */
    fun isCompressUrl(src: String?): Boolean {
        // A null or empty link counts as not compressed.
        return !src.isNullOrEmpty() && src.contains("x-oss-process")
    }

    /**
     * 阿里图片压缩云，默认压缩宽度 750，质量 90
     * @param src 资源地址
     * @return 压缩后的地址
     */
    fun getCompressUrl(src: String): String {
        // A URL that already carries x-oss-process is returned unchanged, so the query is never
        // appended twice.
        if (isCompressUrl(src)) {
            return src
        }
        return "$src?x-oss-process=image/resize,w_750,m_lfit/quality,q_90"
    }


}
