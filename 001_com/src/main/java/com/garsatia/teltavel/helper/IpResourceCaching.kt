/*
 * Caches each IP entry's animation resource concurrently on the IO dispatcher, keeping only
 * entries whose download produced a non-blank path, which is then stored on the entry.
 */
package com.garsatia.teltavel.helper

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import app.log.AppLogger
import app.pageconfig.IpConfig

internal suspend fun fetchIpResource(ip: IpConfig, name: String, size: Int, url: String): IpConfig? {
    // Holds the path from the last emitted resource and stays null if the flow emits nothing.
    val result = AtomicReference<String?>()
    try {
        ResourceDownloadHelper.cacheResource(size, name, url)
            .collect(UrlCollector<Any?>(result))
    } catch (e: Throwable) {
        // Failures are logged and swallowed, so a path set before the error is still used.
        AppLogger.e("ResourceDownloadHelper", "cacheAllIpResource error: ${e.message}")
    }
    val abs = result.get() ?: return null
    if (abs.isBlank()) return null
    ip.absolutePath = abs
    return ip
}

internal suspend fun fetchAllIpResources(ipList: List<IpConfig>): List<IpConfig> = coroutineScope {
    // Entries without a URL or size are skipped and never fetched.
    val jobs = ipList.mapNotNull { ip ->
        val url = ip.animationUrl ?: return@mapNotNull null
        val size = ip.fileSize ?: return@mapNotNull null
        // File name is the last path segment without its query; "ip" when that is blank
        val name = url.substringAfterLast('/', url).substringBefore('?').ifBlank { "ip" }
        async(Dispatchers.IO) { fetchIpResource(ip, name, size, url) }
    }
    jobs.awaitAll().filterNotNull()
}
