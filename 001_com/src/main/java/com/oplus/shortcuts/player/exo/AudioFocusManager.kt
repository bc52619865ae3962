package com.oplus.shortcuts.player.exo

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import androidx.media3.exoplayer.ExoPlayer
import app.task.DeferredActionTask
import app.task4.DeferredTask
import tags.MultiRunnable

/**
 * The news player's audio focus (written from its callers): [request] asks for focus before the
 * player plays. A loss pauses the player, a short loss also resumes it on the next gain, a loss
 * that may duck lowers its volume; each change reaches [onFocusChange], on the player's thread.
 */
class AudioFocusManager(context: Context, val player: ExoPlayer) {

    enum class FocusState { GAIN, LOSS, LOSS_TRANSIENT, LOSS_TRANSIENT_CAN_DUCK }

    var onFocusChange: ((FocusState) -> Unit)? = null

    /** Set by a short loss that paused playing media, so the next gain plays again. */
    var resumeOnGain = false

    private val audioManager = context.getSystemService(AudioManager::class.java)

    private val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        )
        .setOnAudioFocusChangeListener({ onChange(it) }, Handler(player.applicationLooper))
        .build()

    fun request(): Boolean =
        audioManager?.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    fun release() {
        audioManager?.abandonAudioFocusRequest(focusRequest)
        onFocusChange = null
    }

    private fun onChange(change: Int) {
        when (change) {
            AudioManager.AUDIOFOCUS_GAIN -> DeferredActionTask(this, 1).run()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> DeferredTask(this, 1).run()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                resumeOnGain = player.isPlaying
                player.pause()
                onFocusChange?.invoke(FocusState.LOSS_TRANSIENT)
            }
            AudioManager.AUDIOFOCUS_LOSS -> MultiRunnable(this, 2).run()
        }
    }
}
