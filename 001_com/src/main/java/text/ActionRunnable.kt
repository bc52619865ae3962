package text

import android.content.Context
import android.media.AudioManager
import androidx.media3.exoplayer.drm.b_2
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import soundeffect.SoundEffectFeature
import tags.TagCallback
import java.util.concurrent.TimeUnit

/**
 * Runs one of several unrelated actions selected by kind; targetF and clientF must have the
 * runtime types that branch casts to, or run throws ClassCastException.
 */
class ActionRunnable(
    @JvmField val kind: Int,
    @JvmField val targetF: Any,
    @JvmField val clientF: Any
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val ctxSource = targetF as Context
                val receiver = clientF as TagCallback
                // The audio manager is stored before onAudioReady so the callback can already use
                // it.
                SoundEffectFeature.audioManager = ctxSource.getSystemService("audio") as AudioManager
                receiver.onAudioReady()
            }
            2 -> {
                val source = targetF as b_2.a_2
                (clientF as b_2).j0(source.a, source.b)
            }
            else -> {
                val helper = targetF as RunningServiceHelper
                val action = clientF as (() -> Unit)
                // Double-checked start: the unlocked check skips the lock once the service is
                // bound, and the check under the lock stops two callers from both starting it.
                if (helper.runningService == null) {
                    try {
                        helper.lock.lock()
                        if (helper.runningService == null) {
                            LogFacade.debug("RunningServiceHelper", "iRunningService = null")
                            helper.startRunningService()
                            LogFacade.debug("RunningServiceHelper", "wait service start")
                            // Waits at most 2000 ms; on timeout the action still runs, so it must
                            // cope with runningService still being null.
                            helper.condition
                                .await(2000L, TimeUnit.MILLISECONDS)
                        }
                        action.invoke()
                    } finally {
                        // Unlocked in finally so a throwing action or interrupted await never
                        // leaves the lock held.
                        helper.lock.unlock()
                    }
                } else {
                    action.invoke()
                }
            }
        }
    }
}
