package app.task

import androidx.media3.exoplayer.m1_2
import utils.g_2
import com.heytap.voiceassistant.sdk.tts.closure.cloud.h_2
import com.oplus.shortcuts.player.exo.AudioFocusManager
import com.oplus.utrace.hlog.HLogUploaderTask
import app.task3.AbsTask

/** `kind` 分支：0 = h_2.f；1 = 重新获得音频焦点后恢复音量与播放；2 = HLogUploaderTask.e；其他 = AbsTask.execute */
class DeferredActionTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> h_2.f(target as h_2)

            1 -> {
                val manager = target as AudioFocusManager
                (manager.player as m1_2).L(1f)
                // The flag is cleared before playback resumes, so a focus gain resumes playback at
                // most once per flagged loss.
                if (manager.resumeOnGain) {
                    manager.resumeOnGain = false
                    val player = manager.player as g_2
                    val exo = player as m1_2
                    exo.R()
                    @Suppress("MagicNumber")
                    exo.O(1, true)
                    // Listeners are notified only when playback was resumed here.
                    manager.onFocusChange?.invoke(AudioFocusManager.FocusState.GAIN)
                }
            }

            2 -> HLogUploaderTask.e(target as HLogUploaderTask)

            else -> (target as AbsTask).execute()
        }
    }
}
