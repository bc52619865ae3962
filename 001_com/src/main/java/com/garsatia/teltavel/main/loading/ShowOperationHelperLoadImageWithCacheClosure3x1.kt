/*
 * Supplies the error handler for an image cache flow: it logs the URL, hides the image view on the
 * main thread, and reports false.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import app.log.AppLogger

private const val TAG = "ShowOperationHelper"

/**
 * 图片加载失败时隐藏视图并通知重新上传
 */
internal class ShowOperationHelperLoadImageWithCacheClosure3x1<T>(
    private val upLoadResult: ((Boolean) -> Unit)?,
    private val fullUrl: String,
    private val imageView: ImageView
) : suspend (FlowCollector<T>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<T>, e: Throwable) {
        AppLogger.w(TAG, "loadWithCache error url=$fullUrl")
        withContext(Dispatchers.Main) { imageView.visibility = View.GONE }
        // The throwable and the collector go unused, and nothing is emitted, so the flow just
        // completes.
        upLoadResult?.invoke(false)
    }
}
