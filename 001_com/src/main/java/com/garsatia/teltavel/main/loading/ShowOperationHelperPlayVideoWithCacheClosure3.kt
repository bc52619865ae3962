/*
 * Suspending step that downloads a video into a local cache, reports whether a usable file exists,
 * then plays it from that file while the lifecycle owner is at least STARTED. The download flow
 * runs on the IO dispatcher and keeps its last emitted path. A failed flow or a missing file ends
 * the step early. Once a file is found, upLoadResult gets true and the call stays suspended inside
 * repeatOnLifecycle, so it returns only when the lifecycle is destroyed or the calling scope is
 * cancelled.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.garsatia.teltavel.helper.ResourceDownloadHelper
import com.garsatia.teltavel.main.view.IPAnimView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.withContext
import app.log.AppLogger

internal class ShowOperationHelperPlayVideoWithCacheClosure3(
    private val fullUrl: String,
    private val size: Int?,
    private val upLoadResult: ((Boolean) -> Unit)?,
    private val lifecycleOwner: LifecycleOwner,
    private val player: IPAnimView,
    private val onReady: ((View) -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cache name is the last path segment without its query: a/b/clip.mp4?v=2 gives
        // clip.mp4, while a/b/ gives a blank name and falls back to video.
        val rawResName = fullUrl.substringAfterLast('/').substringBefore('?').ifBlank { "video" }
        var cachedFile: File? = null
        var downloadFailed = false
        // size must be non-null, since a null throws here before the download starts. onCompletion
        // sits upstream of catch and sees any error, so downloadFailed is set before catch handles
        // it.
        ResourceDownloadHelper.cacheResource(size!!, rawResName, fullUrl)
            .flowOn(Dispatchers.IO)
            .onCompletion { cause -> if (cause != null) downloadFailed = true }
            .catch(ShowOperationHelperPlayVideoWithCacheClosure3x1(upLoadResult))
            .collect { resource ->
                cachedFile = File(resource.absolutePath)
            }

        // After a failed download the step returns without calling upLoadResult itself.
        if (downloadFailed) return
        val file = cachedFile
        // The file is missing if the flow completed without emitting or if the cached path no
        // longer exists.
        if (file == null || !file.exists()) {
            if (AppLogger.printer.shouldPrint(android.util.Log.WARN, "ShowOperationHelper", "")) {
                AppLogger.w(
                    "ShowOperationHelper",
                    "playVideoWithCache failed, file not cached or not exist, url=$fullUrl",
                    false, "", false, 1, false, null
                )
            }
            upLoadResult?.invoke(false)
            return
        }

        if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
            AppLogger.d(
                "ShowOperationHelper",
                "playVideoWithCache startPlay, path=${file.absolutePath}",
                false, "", false, 1, false, null
            )
        }
        // Success is reported once, before playback, even if the owner never reaches STARTED.
        upLoadResult?.invoke(true)

        // 绑定到 ON_START：进入时 startPlay，退出（离开STARTED）时 stopPlay；onReady 仅首次执行一次
        withContext(Dispatchers.Main, ShowOperationHelperPlayVideoWithCacheClosure3x5(player, onReady))
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
                AppLogger.d(
                    "ShowOperationHelper",
                    "playVideoWithCache lifecycle STARTED -> startPlay",
                    false, "", false, 1, false, null
                )
            }
            try {
                // awaitCancellation keeps the block alive after play starts. Without it the block
                // would finish at once and the finally would stop playback right away.
                withContext(Dispatchers.Main, ShowOperationHelperPlayVideoWithCacheClosure3x6x2(player, file))
                awaitCancellation()
            } finally {
                if (AppLogger.printer.shouldPrint(android.util.Log.DEBUG, "ShowOperationHelper", "")) {
                    AppLogger.d(
                        "ShowOperationHelper",
                        "playVideoWithCache lifecycle STOPPED -> stopPlay",
                        false, "", false, 1, false, null
                    )
                }
                try {
                    // The coroutine is already cancelled inside finally, so NonCancellable is
                    // needed for this switch to the main thread to run the stop step instead of
                    // throwing at once. Its errors are logged and not rethrown.
                    withContext(
                        NonCancellable + Dispatchers.Main,
                        ShowOperationHelperPlayVideoWithCacheClosure3x6x4(player)
                    )
                } catch (e: Exception) {
                    if (AppLogger.printer.shouldPrint(android.util.Log.ERROR, "ShowOperationHelper", "")) {
                        AppLogger.e(
                            "ShowOperationHelper",
                            "playVideoWithCache stopPlay error: ${e.message}",
                            false, "", false, 1, false, null
                        )
                    }
                    // ignore
                }
            }
        }
    }
}
