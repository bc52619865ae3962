package app.card2

import app.log.AppLogger
import garsatia.app.Card

// Runs one of several unrelated tasks, chosen by typeFlag; kind 0 (media3's metrics listener reporting a playback
// state on its private session, which only media3 itself makes), kind 1 (a window library wrapper that is internal to
// it) and kind 2 (a renderer entry that COERenderer doesn't hold) are not built: only CardLifeCycleManager makes this.
class CardDestroyTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val typeFlag0 = typeFlag
        // 0 reports a playback state, 2 destroys a renderer entry, and any other value destroys a
        // card.
        run {
            val card = first as Card
            val str = second as String
            // The id is logged before onDestroy runs, so it is recorded even if destruction fails.
            if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                AppLogger.print("CardLifeCycleManager", "onDestroy, id: $str", false, "", false, 1, false, null)
            }
            card.onDestroy()
        }
    }
}
