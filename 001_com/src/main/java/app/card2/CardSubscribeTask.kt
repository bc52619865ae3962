package app.card2

import app.log.AppLogger
import garsatia.app.Card

// Runs one of several unrelated tasks, chosen by typeFlag; kinds 0 and 1 (media3's metrics listener and video
// listener dispatcher on their private members, which only media3 itself makes) and kind 2 (a sensor helper that exists
// nowhere) are not built: only CardLifeCycleManager makes this.
class CardSubscribeTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val flag = typeFlag
        val target = first
        val argument = second

        // 0 reports playback metrics, 1 forwards a String, 2 looks up sensor listeners, and any
        // other value subscribes a card.
        when (flag) {
            else -> {
                // Logging runs first so the id is recorded even if onSubscribe throws.
                val card = target as Card
                val str2 = argument as String
                if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                    AppLogger.print("CardLifeCycleManager", "onSubscribe, id: $str2", false, "", false, 1, false, null)
                }
                card.onSubscribe()
            }
        }
    }
}
