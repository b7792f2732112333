package com.ixdeto.thebeast.utils

import com.danikula.videocache.HttpProxyCacheServer
import java.io.File

/**
 * video 缓存的管理类
 */
object VideoCacheProxyManager {
    private var mProxy: HttpProxyCacheServer? = null

    /**
     * One server is built on the first call and reused, caching at most 10 files under cacheDir/videoCaches.
     */
    @Synchronized
    fun getProxyInstance(): HttpProxyCacheServer {
        mProxy?.let { return it }
        val mCacheFile = File(UIUtils.getContext().cacheDir, "videoCaches")
        return HttpProxyCacheServer.Builder(UIUtils.getContext())
            .maxCacheFilesCount(10)
            .cacheDirectory(mCacheFile)
            .build()
            .also { mProxy = it }
    }
}
