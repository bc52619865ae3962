/*
 * Handles player state changes by copying the reported index and state into the shared
 * ListPlayController. It then runs MediaSession work picked by the state's ordinal. Last, it
 * refreshes the playback state and forwards the event to the controller's external listener.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState

/** 播放状态回调处理器 处理播放状态变化，更新 MediaSession、PlaybackState，触发回调 */
class PlayStateCallback(private val controller: ListPlayController) : PlayStateListener {

    override fun onPlayStateChanged(index: Int, state: PlayState) {
        Logger3.d(
            "NewsListPlayCtrl",
            "onPlayStateChanged: index=$index, state=$state"
        )
        // The index and state are stored before the switch so the branches below read the new
        // currentIndex.
        controller.currentIndex = index
        controller.playState = state

        // 根据状态执行特定处理（按 PlayState 的序号区分）
        when (state.ordinal) {
            2, 3 -> {
                controller.updateMediaSessionDuration()
            }
            4 -> {
                controller.updateMediaSessionOnPlaying()
            }
            6 -> {
                // Ordinals 6, 7 and 8 share this path: the index just set becomes lastPlayIndex,
                // currentIndex is reset to -1 and the session is released.
                controller.lastPlayIndex = controller.currentIndex
                controller.currentIndex = -1
                controller.releaseMediaSession()
            }
            7 -> {
                controller.lastPlayIndex = controller.currentIndex
                controller.currentIndex = -1
                controller.releaseMediaSession()
            }
            8 -> {
                controller.lastPlayIndex = controller.currentIndex
                controller.currentIndex = -1
                controller.releaseMediaSession()
            }
            else -> {
                // Any other ordinal only logs, yet still reaches the playback-state refresh and
                // the listener call below.
                Logger3.d("NewsListPlayCtrl", "onPlayStateChanged: state=$state")
            }
        }

        // 更新播放状态
        controller.updatePlaybackState(true)

        // 触发外部回调
        controller.playListener?.onPlayStateChanged(index, state)
    }
}
