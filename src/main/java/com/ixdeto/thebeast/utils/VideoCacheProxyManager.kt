package com.ixdeto.thebeast.utils

import com.danikula.videocache.HttpProxyCacheServer
import java.io.File

/**
 * video 缓存的管理类
 */
object VideoCacheProxyManager {
    /**
     * A new server is built on every call, caching at most 10 files under cacheDir/videoCaches.
     */
    fun getProxyInstance(): HttpProxyCacheServer {
        val mCacheFile = File(UIUtils.getContext().cacheDir, "videoCaches")
        return HttpProxyCacheServer.Builder(UIUtils.getContext())
            .maxCacheFilesCount(10)
            .cacheDirectory(mCacheFile)
            .build()
    }
}
