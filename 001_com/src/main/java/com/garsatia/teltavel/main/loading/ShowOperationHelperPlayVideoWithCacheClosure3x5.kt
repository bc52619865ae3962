/*
 * Prepares an IPAnimView for looping playback: it shows the view at zero alpha, sets near-endless
 * looping and installs a listener that logs lifecycle events. Only two events act: config-ready
 * passes the player to onReady, and a failure hides it. Any exception during setup is logged and
 * swallowed, which can leave the player partly configured.
 */
package com.garsatia.teltavel.main.loading

import android.view.View
import anim.AnimListener
import com.garsatia.teltavel.main.view.IPAnimView
import com.tencent.qgame.animplayer.AnimConfig
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger

/**
 * Sets up player listener and display properties.
 */
internal class ShowOperationHelperPlayVideoWithCacheClosure3x5(
    private val player: IPAnimView,
    private val onReady: ((View) -> Unit)?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            player.visibility = View.VISIBLE
            // Alpha 0 keeps the now-visible view unseen, and nothing in this class raises it
            // again.
            player.alpha = 0f
            // Int.MAX_VALUE loops make repetition effectively unbounded.
            player.setLoop(Int.MAX_VALUE)
            player.setAnimListener(object : AnimListener {
                override fun onVideoComplete() {
                    AppLogger.d(
                        "ShowOperationHelper",
                        "playVideoWithCache onVideoComplete",
                    )
                }

                override fun onVideoDestroy() {
                    AppLogger.d(
                        "ShowOperationHelper",
                        "playVideoWithCache onVideoDestroy",
                    )
                }

                override fun onVideoStart() {
                    // no-op
                }

                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                    // no-op
                }

                override fun onVideoConfigReady(config: AnimConfig): Boolean {
                    AppLogger.i(
                        "ShowOperationHelper",
                        "playVideoWithCache onVideoConfigReady, config: $config",
                    )
                    // onReady receives the player itself, so it can act on the view once the
                    // config is known.
                    onReady?.invoke(player)
                    // Returning true accepts the config and lets playback continue.
                    return true
                }

                override fun onFailed(errorType: Int, errorMsg: String?) {
                    AppLogger.e(
                        "ShowOperationHelper",
                        "playVideoWithCache onFailed, errorType: $errorType, errorMsg: $errorMsg",
                    )
                    // Only visibility changes here; alpha stays as it was set during setup.
                    player.visibility = View.GONE
                }
            })
            player.setStopOnLastFrameWhenComplete(false)
        } catch (e: Exception) {
            AppLogger.e(
                "ShowOperationHelper",
                "playVideoWithCache init player error: ${e.message}",
            )
        }
    }
}
