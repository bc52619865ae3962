/*
 * Starts or resumes playback of one playlist index on the controller's player, choosing the action
 * from the ordinal of the current play state.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.player.common.PlayState

class PlayRunnable(
    val ctrl: ListPlayController,
    val index: Int
) : Runnable {
    override fun run() {
        val playList = ctrl.playList
        if (playList == null || playList.size <= 0) {
            LogUtils2.e("NewsListPlayCtrl", "play: playlist is empty")
            // A null or empty playlist is reported to the listener as an error with index -1.
            ctrl.playListener?.onPlayStateChanged(-1, PlayState.PLAY_STATE_ERROR)
            return
        }
        // dispatch on the ordinal of the current play state
        when (ctrl.playState.ordinal) {
            // Example at ordinal 5 with currentIndex 2: index 2 resumes, index 3 starts item 3.
            5 -> {
                if (index == ctrl.currentIndex) {
                    ctrl.player.resume()
                } else {
                    ctrl.player.playItem(index)
                }
            }
            // At ordinal 4 the current index is left alone; any other ordinal always calls
            // playItem, even for the current index. Reordering PlayState changes which branch
            // runs.
            4 -> {
                if (index != ctrl.currentIndex) {
                    ctrl.player.playItem(index)
                }
            }
            else -> ctrl.player.playItem(index)
        }
    }
}
