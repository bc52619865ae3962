/*
 * Works as a suspend block run in a coroutine scope. It collects the cached-download flow for the
 * COE file, loads each emitted file into the view's engine, and then switches to the main thread.
 * There it either shows the view fully transparent and passes it to onReady, or hides it and
 * reports false through upLoadResult.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import com.oplus.vfxsdk.common.CoeFileLoader
import com.oplus.vfxsdk.naive.COETextureView
import com.garsatia.teltavel.helper.ResourceDownloadHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import m1.AnimChannelType
import app.log.AppLogger

private const val TAG = "ShowOperationHelper"

/**
 * 下载（带缓存）并显示 COE 动画
 */
internal class ShowOperationHelperLoadCoeWithCacheClosure5(
    private val fileName: String,
    private val size: Int?,
    private val fullUrl: String,
    private val upLoadResult: ((Boolean) -> Unit)?,
    private val coeView: COETextureView,
    private val helper: ShowOperationHelper,
    private val onReady: ((View) -> Unit)?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // size must be non-null here, because the non-null assertion throws before the flow is
        // even built.
        ResourceDownloadHelper.cacheResource(size!!, fileName, fullUrl)
            .catch {
                AppLogger.w(TAG, "loadCoeWithCache error url=$fullUrl")
                withContext(Dispatchers.Main) { coeView.visibility = View.GONE }
                upLoadResult?.invoke(false)
            }
            .flowOn(Dispatchers.IO)
            .collect { result ->
                val local = File(result.absolutePath)
                // A load failure is logged, hides the view and reports false.
                runCatching {
                    // Runs on the collector's context. flowOn moves only the upstream work to IO.
                    CoeFileLoader.load(coeView.engine, local.absolutePath)
                }
                    .onSuccess {
                        AppLogger.d(
                            TAG,
                            "loadCoeWithCache collected path=${local.absolutePath} exist=${local.exists()} len=${local.length()}"
                        )
                        withContext(Dispatchers.Main) {
                            // Even after a successful load, a missing or zero-length file counts
                            // as a failure, so the view is never revealed.
                            if (!local.exists() || local.length() <= 0) {
                                coeView.visibility = View.GONE
                                upLoadResult?.invoke(false)
                                return@withContext
                            }
                            // The view becomes visible at alpha 0. The AnimChannelType posted on
                            // the next line is queued to run after this block ends.
                            coeView.alpha = 0f
                            coeView.visibility = View.VISIBLE
                            coeView.engine.renderer.setFPS(30)
                            coeView.post(AnimChannelType(3, coeView, helper))
                            onReady?.invoke(coeView)
                        }
                    }
                    .onFailure { e ->
                        AppLogger.e(TAG, "loadCoeWithCache error: ${e.message}")
                        withContext(Dispatchers.Main) { coeView.visibility = View.GONE }
                        // Called after leaving the main context, on the collector's own
                        // dispatcher.
                        upLoadResult?.invoke(false)
                    }
            }
    }
}
