package tags

import androidx.media3.exoplayer.m1_2
import com.heytap.voiceassistant.sdk.tts.closure.cloud.h_2
import com.oplus.shortcuts.player.exo.AudioFocusManager
import com.oplus.utrace.hlog.HLogUploaderTask
import playback.PlayerControl

class MultiRunnable(val target: Any?, val method: Int) : Runnable {

    override fun run() {
        when (method) {
            2 -> (target as AudioFocusManager).let {
                val player = it.player as PlayerControl
                (player as m1_2).apply {
                    R()
                    // Called after R on the same player; keep this order before notifying loss.
                    O(1, false)
                }
                // The listener is told about focus loss only after the player calls above have
                // run.
                it.focusChangeListener?.invoke(AudioFocusManager.FocusState.LOSS)
            }

            1 -> h_2.b(target as h_2)

            // The listener is held weakly; if it has been collected, nothing is notified.
            0 -> (target as StateObserver.ListenerNotifier).let { notifier ->
                notifier.listenerRef.get()?.onStateChanged(notifier.outer.getState())
            }

            else -> HLogUploaderTask.runUpload(target as HLogUploaderTask)
        }
    }
}
