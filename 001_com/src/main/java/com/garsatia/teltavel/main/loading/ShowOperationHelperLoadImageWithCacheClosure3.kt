/*
 * Builds and collects the cache flow for one image. Upstream work runs on the IO dispatcher, and
 * upstream errors go to the catch handler. Each emitted resource goes to an ImageFlowCollector
 * that shares this view, helper and callbacks.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import android.widget.ImageView
import com.garsatia.teltavel.helper.ResourceDownloadHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * Handles image loading with cache.
 */
internal class ShowOperationHelperLoadImageWithCacheClosure3(
    private val fileName: String,
    private val size: Int?,
    private val fullUrl: String,
    private val upLoadResult: ((Boolean) -> Unit)?,
    private val imageView: ImageView,
    private val helper: ShowOperationHelper,
    private val onReady: ((View) -> Unit)?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // size must be non-null, because !! throws otherwise; catch only handles errors from the
        // steps above it, not from the collector.
        ResourceDownloadHelper
            .cacheResource(size!!, fileName, fullUrl)
            .catch(ShowOperationHelperLoadImageWithCacheClosure3x1(upLoadResult, fullUrl, imageView))
            .flowOn(Dispatchers.IO)
            .collect(
                ImageFlowCollector(
                    imageView = imageView,
                    upLoadResult = upLoadResult,
                    helper = helper,
                    onReady = onReady,
                )
            )
    }
}
