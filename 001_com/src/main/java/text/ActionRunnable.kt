package text

import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.common.logger.LogUtils2.LogFacade
import java.util.concurrent.TimeUnit

/**
 * Runs one of several unrelated actions selected by kind; targetF and clientF must have the
 * runtime types that branch casts to, or run throws ClassCastException. Kinds 1 (a sound-effect
 * feature and its callback, which exist nowhere) and 2 (media3's DRM internals by scrambled
 * names) are not built: nothing creates them.
 */
class ActionRunnable(
    @JvmField val kind: Int,
    @JvmField val targetF: Any,
    @JvmField val clientF: Any
) : Runnable {
    override fun run() {
        when (kind) {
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
