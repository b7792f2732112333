/*
 * Glide module that makes ARGB_8888 the global default decode format, giving full color and alpha
 * at the cost of memory; it registers no extra components.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.GlideModule

class GlideConfiguration : GlideModule {

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // 配置全局默认的像素格式
        builder?.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888)
    }

    override fun registerComponents(context: Context?, glide: Glide?) {

    }
}
