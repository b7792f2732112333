/*
 * Registers a loader with Glide so GlideUrl models are fetched as InputStreams through OkHttp. The
 * factory always returns one shared, lazily built OkHttpUrlLoader. That loader creates a new
 * OkHttpStreamFetcher for each request. Glide calls loadData to get the stream, cleanup when done,
 * and may call cancel to stop an in-flight call.
 */
package com.ixdeto.thebeast.view.main.videolist

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

/**
 * Glide module of the video lists: videos are downloaded through OkHttp into Glide's disk cache
 * (callers load a GlideUrl `as` File with DiskCacheStrategy.SOURCE and play the cached file).
 */
class VideoListGlideModule : GlideModule {

    /**
     * No builder options are changed; Glide's defaults stay.
     */
    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
    }

    override fun registerComponents(context: Context?, glide: Glide?) {
        // Takes the place of Glide's GlideUrl-to-InputStream loader for every Glide request in the
        // app, not only the video lists.
        glide?.register(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoaderFactory())
    }

    /**
     * Streams a GlideUrl's body with OkHttp, sending the GlideUrl's headers.
     */
    private class OkHttpUrlLoader(private val client: OkHttpClient) : ModelLoader<GlideUrl, InputStream> {
        override fun getResourceFetcher(model: GlideUrl, width: Int, height: Int): DataFetcher<InputStream> =
            OkHttpStreamFetcher(client, model)
    }

    private class OkHttpUrlLoaderFactory : ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Each build returns the same loader, so all requests share one OkHttpClient and its
         * connection pool.
         */
        override fun build(context: Context?, factories: GenericLoaderFactory?): ModelLoader<GlideUrl, InputStream> =
            getOkHttpUrlLoader()

        override fun teardown() {
        }
    }

    private class OkHttpStreamFetcher(private val client: OkHttpClient, private val url: GlideUrl) : DataFetcher<InputStream> {
        /**
         * Volatile because cancel may run on another thread than loadData and must see the call
         * that loadData stored.
         */
        @Volatile
        private var call: Call? = null
        private var stream: InputStream? = null
        private var body: ResponseBody? = null

        override fun loadData(priority: Priority?): InputStream {
            val requestBuilder = Request.Builder().url(url.toStringUrl())
            // Each header of the GlideUrl is copied; addHeader keeps repeated names rather than
            // replacing them.
            for ((key, value) in url.headers) {
                requestBuilder.addHeader(key, value)
            }
            val newCall = client.newCall(requestBuilder.build())
            call = newCall
            // Blocks until the response headers arrive. A cancelled call makes execute throw an
            // IOException.
            val response = newCall.execute()
            val responseBody = response.body()
            body = responseBody
            // For example, a 404 closes the body and throws "Request failed with code: 404", which
            // Glide reports as a failed load.
            if (!response.isSuccessful || responseBody == null) {
                responseBody?.close()
                throw IOException("Request failed with code: " + response.code())
            }
            // The stream is kept so cleanup can close it. It must stay open here, because Glide
            // reads from it after loadData returns.
            return responseBody.byteStream().also { stream = it }
        }

        override fun cleanup() {
            try {
                stream?.close()
            } catch (e: IOException) {
                // Already closed or broken: nothing left to release.
            }
            // Closing the body after the stream releases the connection back to the client.
            body?.close()
        }

        /**
         * Glide keys its caches on this id, so the same URL reuses the file already cached.
         */
        override fun getId(): String = url.cacheKey

        override fun cancel() {
            // If cancel runs before loadData has stored the call, call is still null and there is
            // nothing to cancel.
            call?.cancel()
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one client is built even on concurrent
         * first use.
         */
        private val sLoader: ModelLoader<GlideUrl, InputStream> by lazy {
            OkHttpUrlLoader(OkHttpClient.Builder().build())
        }

        /**
         * The loader to pass to `Glide.with(...).using(loader, InputStream::class.java)`.
         */
        @JvmStatic
        fun getOkHttpUrlLoader(): ModelLoader<GlideUrl, InputStream> = sLoader
    }
}
