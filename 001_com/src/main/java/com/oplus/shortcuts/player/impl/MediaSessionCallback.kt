package com.oplus.shortcuts.player.impl

import android.support.v4.media.session.MediaSessionCompat

/**
 * Media session controls (notification, headset, lock screen) for the list being played. Play,
 * pause, skip and stop go to the play handler as its own messages, so they take the same path as a
 * client's; seek and speed go straight to the controller.
 */
class MediaSessionCallback(private val controller: ListPlayController) : MediaSessionCompat.Callback() {
    private fun send(what: Int) {
        ListPlayController.obtainMessage(controller, what)?.sendToTarget()
    }

    override fun onPlay() = send(1)

    override fun onPause() = send(2)

    override fun onStop() = send(3)

    override fun onSkipToNext() = send(4)

    override fun onSkipToPrevious() = send(5)

    override fun onSeekTo(pos: Long) {
        controller.seekTo(pos)
    }

    override fun onSetPlaybackSpeed(speed: Float) {
        controller.setSpeed(speed)
    }
}
