/*
 * Applies a playback speed to the controller's player, then refreshes the playback state.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3

class SetSpeedRunnable(
        private val controller: ListPlayController,
        private val speed: Float,
) : Runnable {
    override fun run() {
        val player = controller.player
        try {
            player.setPlaybackSpeed(speed)
        } catch (t: Throwable) {
            Logger3.e("SimplePlayer", "setPlaybackSpeed error: ${t.message}")
        }
        // Runs even when setting the speed threw, since that error is only logged.
        controller.updatePlaybackState(true)
    }
}
