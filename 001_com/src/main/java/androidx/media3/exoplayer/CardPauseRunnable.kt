package androidx.media3.exoplayer

import app.log.AppLogger
import garsatia.app.Card

/**
 * R8-merged task of the card lifecycle; kind 2, the only one made (CardLifeCycleManager's pause), hides the card.
 */
class CardPauseRunnable(val kind: Int, val first: Any, val second: Any) : Runnable {
    override fun run() {
        val card = first as Card
        if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
            AppLogger.print("CardLifeCycleManager", "onPause, id: $second", false, "", false, 1, false, null)
        }
        card.onHide()
    }
}
