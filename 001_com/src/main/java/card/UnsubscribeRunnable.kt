package card

import com.oplus.channel.server.ClientProxyImpl
import kotlin.jvm.functions.Function1
import app.log.AppLogger
import garsatia.app.Card
import garsatia.app.ICardLifecycle
import tags.LogTags
import text.StringFormatter

/**
 * Same dispatch pattern as ResumeRunnable: kind picks the action and fixes the expected types of
 * target and payload.
 */
class UnsubscribeRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = target as androidx.media3.exoplayer.video.g_2.a_2
                val item = payload as androidx.media3.exoplayer.i_2
                // The empty block only acquires and releases the monitor of item, so this waits
                // for any thread holding that lock to finish.
                synchronized(item) {
                }
                val listener = dispatcher.b
                // Reading the field triggers the class's static initialization.
                LogTags.TAG
                listener.b(item)
            }

            1 -> {
                ClientProxyImpl.invokeObserveCallback(target as Function1<*, *>, payload as ByteArray)
            }

            else -> {
                // Any kind other than 0 or 1 is treated as a card unsubscribe.
                val lifecycle: ICardLifecycle = target as Card
                val id = payload as String
                // Logging is gated on level 4 for this tag; onUnsubscribe is called either way.
                if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                    AppLogger.print(
                        "CardLifeCycleManager",
                        StringFormatter.concat("onUnsubscribe, id: ", id),
                        false,
                        "",
                        false,
                        1,
                        false,
                        null
                    )
                }
                lifecycle.onUnsubscribe()
            }
        }
    }
}
