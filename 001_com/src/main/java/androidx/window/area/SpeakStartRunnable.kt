/*
 * Starts speech for a task on whichever thread runs it, choosing the work by kind. For the
 * TTS-start kind it casts its two payloads to a task and a controller, configures the controller's
 * TTS engine from the shared headset settings, then plays a short front sound through
 * FrontPlayerController. A DeferredAction built from the controller and task carries the work
 * onward. It runs when playback completes, at once when audio focus is not granted, or after a
 * failure while starting the player. Player setup happens under a lock on FrontPlayerController,
 * whose media player, resetTaskQueue flag and focus request are shared state.
 */
package androidx.window.area

import android.media.AudioManager
import android.media.MediaPlayer
import com.oplus.garsatia.ums.headset.frontplay.FrontPlayerController
import com.oplus.garsatia.ums.headset.frontplay.PlaybackCompletionListener
import com.oplus.garsatia.ums.headset.speakController.DeferredAction
import com.oplus.garsatia.ums.headset.speakController.SpeakController
import com.oplus.garsatia.ums.headset.speakController.SpeakTask
import com.oplus.garsatia.ums.headset.xiaobutts.HeadsetSettingManager
import com.oplus.ums.common.logger.LogUtils2
import java.util.UUID

/**
 * Runnable whose meaning of first and second depends on kind: TTS start (SpeakTask, SpeakController). Its
 * other kinds (the first RUS data request and an account submit) are not built: nothing creates
 * them, and they reach the account SDK and a RUS helper that the tree lacks.
 */
class SpeakStartRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    override fun run() {
        // Only kind 1 is handled, and any other kind makes run() return without doing anything.
        when (kind) {
            TYPE_TTS_START -> {
                // Both casts throw ClassCastException if first and second are not a SpeakTask and
                // a SpeakController.
                val task = first as SpeakTask
                val controller = second as SpeakController
                LogUtils2.d(TAG, "startTask, task.serviceId = ${task.serviceId}, " +
                        "task.content = ${task.content}")

                // Returning here skips the front sound and the callback, so the task goes no
                // further apart from this log line.
                if (controller.ttsEngine == null) {
                    LogUtils2.d(TAG, "startSpeaking : TTS engine is null")
                    return
                }

                val settingConfig = HeadsetSettingManager.settingConfig
                LogUtils2.d(TAG, "startSpeaking : ttsSettingConfig = $settingConfig")

                // runCatching turns any exception from the parameter calls into a value, and the
                // safe-call chain stops early if setParameter ever yields null.
                val parameterError = runCatching {
                    val uuid = UUID.randomUUID().toString()
                    LogUtils2.d(TAG, "startSpeaking : uuid = $uuid")
                    controller.ttsEngine?.setParameter("recordId", uuid)
                        ?.setParameter("stop_when_request_focus_failed", "true")
                        ?.setParameter("tts_start_retry_times", "200")
                        ?.setParameter("engine_type", "cloud")
                        ?.setParameter("source", "3")
                        ?.setParameter("role_name", settingConfig.role)
                        ?.setParameter("is_request_audio_focus", "true")
                        ?.setParameter("is_tts_output_audio_data", "false")

                    // Each optional setting is sent only when it is non-null and non-empty, so an
                    // empty string never reaches the engine; sampleRate is read without a null
                    // check, so only emptiness is tested for it.
                    settingConfig.roleType?.let {
                        if (it.isNotEmpty()) controller.ttsEngine
                            ?.setParameter("USER_TIMBRE", it)
                    }
                    settingConfig.speed?.let {
                        if (it.isNotEmpty()) controller.ttsEngine?.setParameter("speed", it)
                    }
                    settingConfig.audioFormat?.let {
                        if (it.isNotEmpty()) controller.ttsEngine?.setParameter("tts_format", it)
                    }
                    settingConfig.volume?.let {
                        if (it.isNotEmpty()) controller.ttsEngine?.setParameter("volume", it)
                    }
                    settingConfig.sampleRate.let {
                        if (it.isNotEmpty()) controller.ttsEngine?.setParameter("sample_rate", it)
                    }
                }.exceptionOrNull()
                // A failed parameter setup ends the run before the front player, so no callback
                // fires for this task.
                if (parameterError != null) {
                    LogUtils2.e(TAG, "setParameter error: $parameterError")
                    return
                }

                // This one callback instance is handed to the completion listener and to both
                // fallback paths below.
                val callback = DeferredAction(0, controller, task)
                // Locking on the FrontPlayerController object serializes use of its shared player
                // and flag with any other code that locks the same object.
                synchronized(FrontPlayerController) {
                    LogUtils2.d(FRONT_PLAYER_TAG, "frontPlayer start task = $task")
                    val currentAudioFile = FrontPlayerController.getFile(task.subdomain)
                    val startError = runCatching {
                        // The flag stays true while the front sound is pending and is set back to
                        // false on each path below that calls the callback directly.
                        FrontPlayerController.resetTaskQueue.set(true)
                        // The player is created lazily and reused, and reset() returns it to the
                        // idle state so setDataSource can be called again after earlier use.
                        if (FrontPlayerController.mediaPlayer == null) {
                            FrontPlayerController.mediaPlayer = MediaPlayer()
                        }
                        FrontPlayerController.mediaPlayer?.reset()
                        FrontPlayerController.mediaPlayer?.setDataSource(currentAudioFile?.absolutePath)
                        // prepare() loads the file synchronously on this thread while the lock is
                        // held.
                        FrontPlayerController.mediaPlayer?.prepare()
                        FrontPlayerController.mediaPlayer?.setOnCompletionListener(
                            PlaybackCompletionListener(callback)
                        )
                        // Only GRANTED starts playback; FAILED, DELAYED and any other result take
                        // the direct-speech branch.
                        val requestAudioFocus = FrontPlayerController.audioManager.value.requestAudioFocus(
                            FrontPlayerController.focusRequest
                        )
                        when (requestAudioFocus) {
                            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> LogUtils2.d(
                                FRONT_PLAYER_TAG, "AUDIO_FOCUS_REQUEST_FAILED"
                            )
                            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> LogUtils2.d(
                                FRONT_PLAYER_TAG, "AUDIO_FOCUS_REQUEST_GRANTED"
                            )
                            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> LogUtils2.d(
                                FRONT_PLAYER_TAG, "AUDIO_FOCUS_REQUEST_DELAYED"
                            )
                            else -> LogUtils2.d(FRONT_PLAYER_TAG, "AUDIO_FOCUS_REQUEST_ELSE")
                        }

                        if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            LogUtils2.d(FRONT_PLAYER_TAG, "frontPlayer start")
                            FrontPlayerController.mediaPlayer?.start()
                        } else {
                            // Without focus the front sound is skipped and the content is spoken directly.
                            LogUtils2.w(FRONT_PLAYER_TAG, "play content without front voice play!")
                            FrontPlayerController.resetTaskQueue.set(false)
                            callback()
                        }
                    }.exceptionOrNull()
                    // On any failure the player is released and set to null so a later run builds
                    // a fresh one, then the task goes straight on to speech.
                    if (startError != null) {
                        LogUtils2.error(FRONT_PLAYER_TAG, "frontPlayer start error: $startError. task = $task")
                        FrontPlayerController.releasePlayer()
                        FrontPlayerController.mediaPlayer = null
                        FrontPlayerController.resetTaskQueue.set(false)
                        callback()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "SpeakController"
        private const val FRONT_PLAYER_TAG = "FrontPlayerController"

        private const val TYPE_TTS_START = 1
    }
}
