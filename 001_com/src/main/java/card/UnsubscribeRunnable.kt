package card

import app.log.AppLogger
import garsatia.app.Card
import garsatia.app.ICardLifecycle
import text.StringFormatter

/**
 * Only CardLifeCycleManager makes this (its unsubscribe); kinds 0 and 1 (media3's video listener dispatcher, a channel
 * callback that ClientProxyImpl doesn't hold) are not built.
 * Same dispatch pattern as ResumeRunnable: kind picks the action and fixes the expected types of
 * target and payload.
 */
class UnsubscribeRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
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
