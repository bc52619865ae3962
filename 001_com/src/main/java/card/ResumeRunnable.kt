package card

import app.log.AppLogger
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.pantanal.ums.cardservice.domain.CardEventHandler
import com.oplus.pantanal.ums.cardservice.domain.Function1Predicate
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import garsatia.app.Card
import garsatia.app.ILifecycle
import text.StringFormatter

/**
 * CardLifeCycleManager makes this for its resume and CardServiceImpl.releaseCard for kind 2; kinds 0, 1 and 3
 * (media3's video listener dispatcher, a channel callback and a renderer step, on members that exist nowhere) are not built.
 * Runs one of several unrelated actions chosen by kind; target and payload are cast to the types
 * that kind expects, so a mismatched pair throws ClassCastException when run.
 */
class ResumeRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                // Drop every pending entry that belongs to this card.
                val impl = target as CardServiceImpl
                val identify = payload as CardIdentify
                val cards = impl.pendingActions
                val matcher = CardEventHandler(identify, 0)
                // CardEventHandler built with 0 is wrapped as a predicate and applied to every
                // entry in cards, removing all it matches in one pass.
                cards.removeIf(Function1Predicate(matcher))
            }

            else -> {
                // Any kind other than 0 to 3 is treated as a card resume.
                val lifecycle: ILifecycle = target as Card
                val id = payload as String
                // The message is only built when level 4 is enabled for this tag, so no string
                // concatenation happens otherwise.
                if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                    AppLogger.print(
                        "CardLifeCycleManager",
                        StringFormatter.concat("onResume, id: ", id),
                        false,
                        "",
                        false,
                        1,
                        false,
                        null
                    )
                }
                // Runs after the log line, whether or not that line was printed.
                lifecycle.onShow()
            }
        }
    }
}
