/*
 * Flow catch handler that logs the cache error and reports false; it emits nothing, so the flow
 * ends without any resource reaching the collector.
 */
package com.garsatia.teltavel.main.loading

import com.garsatia.teltavel.helper.ResourceDownloadHelper
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * Catches errors in cache flow.
 */
internal class ShowOperationHelperPlayVideoWithCacheClosure3x1(
    private val upLoadResult: ((Boolean) -> Unit)?,
) : suspend (FlowCollector<ResourceDownloadHelper.CachedResource>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<ResourceDownloadHelper.CachedResource>,
        e: Throwable,
    ) {
        AppLogger.e(
            "ShowOperationHelper",
            "playVideoWithCache cache error: ${e.message}",
        )
        // With a null callback the failure is only logged.
        upLoadResult?.invoke(false)
    }
}
