package app.card2

import app.log.AppLogger
import garsatia.app.Card

// Runs one of two unrelated tasks, chosen by typeFlag; kind 0 (media3's metrics listener reporting a network event on
// its private session, which only media3 itself makes) is not built.
class CardCreateTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val typeFlag0 = typeFlag
        // 0 reports a network event, and every other value creates the card.
        run {
            val card = first as Card
            val str = second as String
            // The id is logged before onCreate runs.
            if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                AppLogger.print("CardLifeCycleManager", "onCreate, id: $str", false, "", false, 1, false, null)
            }
            card.onCreate()
        }
    }
}
