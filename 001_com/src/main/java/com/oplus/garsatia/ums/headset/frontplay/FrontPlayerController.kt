/*
 * Owns the prompt-tone player and the exclusive transient audio focus it uses, and tears both
 * down. SpeakController calls stop when speech completes, and the focus listener calls
 * stopForLossFocus when focus is lost. resetTaskQueue links the two sides: if it is still set when
 * focus is lost, the speech queue is cleared as well.
 */
package com.oplus.garsatia.ums.headset.frontplay

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object FrontPlayerController {

    private const val TAG = "FrontPlayerController"
    private const val SUBDOMAIN_RIDEHAILING = "ridehailing"
    private const val SUBDOMAIN_FLIGHT = "flight"
    private const val SUBDOMAIN_TRAIN = "train"
    private const val SUBDOMAIN_DELIVERY = "delivery"

    /**
     * stopForLossFocus reads and resets this flag, and clears the speech queue when it is true.
     * stop and every error path reset it to false. SpeakController.isSpeaking treats a true value
     * as speaking.
     */
    val resetTaskQueue = AtomicBoolean(false)

    /**
     * Every use goes through ?., so with a null player the stop methods still release focus. The
     * error paths set this field to null.
     */
    var mediaPlayer: MediaPlayer? = null

    val audioManager = lazy {
        UmsEnv.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Built once and reused, because abandonAudioFocusRequest takes the same request object that
     * was granted focus. Focus changes are delivered on the main looper.
     */
    val focusRequest =
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(AudioFocusChangeListener(),
                Handler(
                    Looper.getMainLooper()
                ))
            .build()

    @Synchronized
    fun stop() {
        try {
            LogUtils2.info(TAG, "stop")
            mediaPlayer?.setOnCompletionListener(null)
            // The flag is reset before stopping, so a focus loss right after this stop leaves the
            // speech queue alone.
            resetTaskQueue.set(false)
            mediaPlayer?.stop()
            abandonAudioFocus()
        } catch (throwable: Throwable) {
            LogUtils2.error(TAG, "stop error: $throwable")
            resetTaskQueue.set(false)
            abandonAudioFocus()
            mediaPlayer = null
        }
    }


    fun releasePlayer() {
        mediaPlayer?.release()
    }

    @JvmStatic
    fun stopForLossFocus() {
        try {
            LogUtils2.info(TAG, "stopForLossFocus")
            mediaPlayer?.setOnCompletionListener(null)
            mediaPlayer?.stop()
            abandonAudioFocus()
            // getAndSet reads and clears the flag in one step, so each setting of the flag leads
            // to at most one clearTasks.
            if (resetTaskQueue.getAndSet(false)) {
                LogUtils2.info(TAG, "stopForLossFocus isResetTaskQueue is true, clearTasks")
                SpeakController.Holder.getInstance(UmsEnv.getApplicationContext()).clearTasks()
            }
        } catch (throwable: Throwable) {
            LogUtils2.error(TAG, "stopForLossFocus error: $throwable")
            resetTaskQueue.set(false)
            abandonAudioFocus()
            mediaPlayer = null
        }
    }

    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED, and any other result is logged as a
     * failure. Both callers here ignore the return value.
     */
    private fun abandonAudioFocus(): Boolean {
        val audioManager = this.audioManager.value
        val requestResult = audioManager.abandonAudioFocusRequest(focusRequest)
        val isAbandonAudioFocus = requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        if (isAbandonAudioFocus) {
            LogUtils2.log(10, TAG, "abandonAudioFocus: success!")
        } else {
            LogUtils2.debug(TAG, "abandonAudioFocus: fail")
        }
        return isAbandonAudioFocus
    }


    /**
     * Example: flight looks for prompt_tone_airplane.ogg in FrontDownloadManager.destinationPath.
     * If that file is absent, prompt_tone_default.ogg is tried, and if that is absent too the
     * result is null. An unknown subdomain starts with the default name.
     */
    fun getFile(subdomain: String): File? {
        LogUtils2.info(TAG, "getFile subdomain = $subdomain")
        val fileName = when (subdomain) {
            SUBDOMAIN_TRAIN -> "prompt_tone_train.ogg"
            SUBDOMAIN_DELIVERY -> "prompt_tone_express.ogg"
            SUBDOMAIN_FLIGHT -> "prompt_tone_airplane.ogg"
            SUBDOMAIN_RIDEHAILING -> "prompt_tone_taxi.ogg"

            else -> "prompt_tone_default.ogg"
        }
        val destinationPath = FrontDownloadManager.destinationPath
        var file: File? = File(destinationPath, fileName)
        if (!file!!.exists()) {
            file = File(destinationPath, "prompt_tone_default.ogg")
            if (!file!!.exists()) {
                file = null
            }
        }
        LogUtils2.info(TAG, "getFile file = $file")
        return file
    }

    /**
     * Full and transient focus losses stop playback. Gain and can-duck loss only write a log
     * entry. Exceptions are caught so they do not leave the callback.
     */
    private class AudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            try {
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        LogUtils2.info(TAG, "AUDIOFOCUS_GAIN: Do something.")
                    }

                    AudioManager.AUDIOFOCUS_LOSS -> {
                        LogUtils2.info(TAG, "AUDIOFOCUS_LOSS: Do something.")
                        stopForLossFocus()
                    }

                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        LogUtils2.info(TAG, "AUDIOFOCUS_LOSS_TRANSIENT: Do something. ")
                        stopForLossFocus()
                    }

                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                        LogUtils2.info(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: Do something. ")
                    }

                }
            } catch (e: java.lang.Exception) {
                LogUtils2.error(TAG, "onAudioFocusChange exception: ${e.message}.")
            }
        }
    }
}
