/*
 * Applies a foreground change to the controller: going foreground releases the media session,
 * while going background with playback active updates the session from playItem and tells the
 * state listener to start foreground.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayItem

class SetForegroundTask(
    val isForeground: Boolean,
    val ctrl: ListPlayController,
    val playItem: PlayItem?
) : Runnable {
    override fun run() {
        if (isForeground) {
            ctrl.releaseMediaSession()
            LogUtils2.i("NewsListPlayCtrl", "setForeground: isForeground")
        } else {
            val playState = ctrl.playState
            // Only these four states count as active; any other state leaves the session
            // untouched.
            if (playState == PlayState.PLAY_STATE_PLAYING || playState == PlayState.PLAY_STATE_PAUSED || playState == PlayState.PLAY_STATE_BUFFERING || playState == PlayState.PLAY_STATE_PREPARING) {
                LogUtils2.i("NewsListPlayCtrl", "setForeground: isPlaying")
                val mediaSession = ctrl.mediaSession
                // An active session is released first, so updateMediaSession is reached with no
                // session active from before.
                if (mediaSession != null && mediaSession.isActive) {
                    LogUtils2.i("NewsListPlayCtrl", "setForeground: release existing active MediaSession")
                    ctrl.releaseMediaSession()
                }
                // A null playItem skips the update, but onStartForGround is still called.
                playItem?.let { ctrl.updateMediaSession(it, ctrl.player.duration) }
                ctrl.stateListener?.onStartForGround()
            } else {
                LogUtils2.i("NewsListPlayCtrl", "setForeground: not Playing")
            }
        }
    }
}
