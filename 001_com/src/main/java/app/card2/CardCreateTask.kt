package app.card2

import android.media.metrics.NetworkEvent
import com.oplus.pantanal.log.common.LogSink
import garsatia.app.Card

// Runs one of two unrelated tasks, chosen by typeFlag.
class CardCreateTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val typeFlag0 = typeFlag
        // 0 reports a network event, and every other value creates the card.
        if (typeFlag0 == 0) {
            first as LogUtils2
            val networkEvent = second as NetworkEvent
            first.playbackSession.reportNetworkEvent(networkEvent)
        } else {
            val card = first as Card
            val str = second as String
            // The id is logged before onCreate runs.
            if (LogSink.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                LogSink.info("CardLifeCycleManager", "onCreate, id: $str", false, "", false, 1, false, null)
            }
            card.onCreate()
        }
    }
}
