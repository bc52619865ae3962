package app.task

import app.task3.AbsTask
import com.oplus.shortcuts.player.exo.AudioFocusManager

/**
 * `kind` 分支：1 = 重新获得音频焦点后恢复音量与播放；其他 = AbsTask.execute3. [AbsTask] creates this task with kind 3,
 * AudioFocusManager with kind 1; the R8-merged kinds 0 and 2 (a TTS closure, the hlog uploader), which nothing
 * creates, are not built.
 */
class DeferredActionTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val manager = target as AudioFocusManager
                manager.player.volume = 1f
                // The flag is cleared before playback resumes, so a focus gain resumes playback at
                // most once per flagged loss.
                if (manager.resumeOnGain) {
                    manager.resumeOnGain = false
                    manager.player.playWhenReady = true
                    // Listeners are notified only when playback was resumed here.
                    manager.onFocusChange?.invoke(AudioFocusManager.FocusState.GAIN)
                }
            }

            else -> (target as AbsTask).execute3()
        }
    }
}
