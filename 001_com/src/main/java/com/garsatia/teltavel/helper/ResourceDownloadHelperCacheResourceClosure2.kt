/*
 * Fetches one resource into the app's cache folder under its key and emits a single
 * CachedResource. Its flag tells whether the cached file was reused. Used as a flow body, it first
 * triggers cleanup of expired files. It then takes a per-key Mutex from
 * ResourceDownloadHelper.mutexes, so a second caller for the same key waits and then finds the
 * stored file instead of downloading again.
 */
package com.garsatia.teltavel.helper

import com.oplus.ums.common.env.UmsEnv
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.log.AppLogger

/** The resource cache's folder, in the app's cache folder. */
internal fun resourceCacheDir(): File = File(UmsEnv.applicationContext.cacheDir, "brief_resource")

/**
 * Emits the local copy of one resource: the cached file while it is not expired, else the file
 * downloaded from url. One key is fetched by one caller at a time.
 */
internal class ResourceDownloadHelperCacheResourceClosure2(
    private val type: Int,
    private val url: String,
    private val key: String
) : suspend (FlowCollector<ResourceDownloadHelper.CachedResource>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ResourceDownloadHelper.CachedResource>) {
        ResourceDownloadHelper.maybeCleanupExpired()
        val mutex = ResourceDownloadHelper.mutexes.getOrPut(key) { Mutex() }
        val resource = mutex.withLock {
            val file = File(resourceCacheDir(), key)
            if (file.exists() && !ResourceDownloadHelper.isExpired(file)) {
                ResourceDownloadHelper.CachedResource(key, file.absolutePath, true)
            } else {
                AppLogger.d("ResourceDownloadHelper", "cacheResource download type=$type, key=$key")
                file.parentFile?.mkdirs()
                // The body is written to a .part file and renamed only after a full copy, so a
                // failed download leaves no partial file under the key's own name.
                val part = File(file.parentFile, "$key.part")
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // Any status other than 200, such as 304 or 404, throws. The exception leaves
                    // the lock and propagates out of the flow.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IllegalStateException("download $url failed: ${connection.responseCode}")
                    }
                    connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
                } finally {
                    connection.disconnect()
                }
                if (!part.renameTo(file)) throw IllegalStateException("cannot store $key")
                ResourceDownloadHelper.CachedResource(key, file.absolutePath, false)
            }
        }
        collector.emit(resource)
    }
}
