/*
 * Seeks the player to a position inside its current media item, then makes sure playback runs.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.player.common.PlayState
import app.pool.ErrorLog

class SeekRunnable(
    val ctrl: ListPlayController,
    val position: Long
) : Runnable {
    override fun run() {
        val player = ctrl.player
        try {
            val exoPlayer = player.exoPlayer
            // The current item index is kept, so position is relative to that item; a failure is
            // only reported.
            exoPlayer.seekTo(exoPlayer.currentMediaItemIndex, position)
        } catch (e: Throwable) {
            ErrorLog.report("seekTo error: ", e.message, "SimplePlayer")
        }
        LogUtils2.i("NewsListPlayCtrl", "seekTo: after seek, currentState inner: ${ctrl.playState}")
        // Resume runs whenever the state is not PLAYING, even after a seek that threw.
        if (ctrl.playState != PlayState.PLAY_STATE_PLAYING) {
            LogUtils2.i("NewsListPlayCtrl", "seekTo: resuming playback after seek")
            ctrl.player.resume()
        }
    }
}
