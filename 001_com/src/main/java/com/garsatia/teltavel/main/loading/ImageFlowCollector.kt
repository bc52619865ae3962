/*
 * Collects cached image resources and shows each one in the image view. File checks run in the
 * collecting context, and view changes switch to the main thread. A non-empty file is shown at
 * zero alpha and passed to the helper's fade-in; otherwise the view is hidden and false is
 * reported.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import android.widget.ImageView
import com.garsatia.teltavel.helper.ResourceDownloadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import app.log.AppLogger
import java.io.File

/**
 * Collector for image cache flow.
 */
class ImageFlowCollector(
    private val imageView: ImageView,
    private val upLoadResult: ((Boolean) -> Unit)?,
    private val helper: ShowOperationHelper,
    private val onReady: ((View) -> Unit)?,
) : FlowCollector<ResourceDownloadHelper.CachedResource> {

    override suspend fun emit(value: ResourceDownloadHelper.CachedResource) {
        val file = File(value.absolutePath)
        AppLogger.d(
            "ShowOperationHelper",
            "loadWithCache collected path=${file.absolutePath} exist=${file.exists()} len=${file.length()}",
        )
        withContext(Dispatchers.Main) {
            // A file that exists but has zero length is treated the same as a missing one.
            if (file.exists() && file.length() > 0) {
                imageView.alpha = 0f
                imageView.visibility = View.VISIBLE
                helper.applyGlideFadeIn(imageView, file, onReady, upLoadResult)
            } else {
                imageView.visibility = View.GONE
                upLoadResult?.invoke(false)
            }
        }
    }
}
