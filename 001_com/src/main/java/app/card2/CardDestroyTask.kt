package app.card2

import android.media.metrics.PlaybackStateEvent
import androidx.window.embedding.ExtensionEmbeddingBackend
import com.oplus.pantanal.log.common.LogSink
import com.oplus.vfxsdk.naive.parse.COERenderer
import garsatia.app.Card

// Runs one of several unrelated tasks, chosen by typeFlag.
class CardDestroyTask(val typeFlag: Int, val first: Any, val second: Any) : Runnable {

    override fun run() {
        val typeFlag0 = typeFlag
        // 0 reports a playback state, 2 destroys a renderer entry, and any other value destroys a
        // card.
        if (typeFlag0 == 0) {
            first as LogUtils2
            val playbackStateEvent = second as PlaybackStateEvent
            first.playbackSession.reportPlaybackStateEvent(playbackStateEvent)
        } else if (typeFlag0 == 1) {
            first as ExtensionEmbeddingBackend.SplitListenerWrapper
            // Flag 1 always throws NullPointerException after the cast.
            throw NullPointerException()
        } else if (typeFlag0 == 2) {
            COERenderer.destroyEntry(first as COERenderer, second as String)
        } else {
            val card = first as Card
            val str = second as String
            // The id is logged before onDestroy runs, so it is recorded even if destruction fails.
            if (LogSink.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                LogSink.info("CardLifeCycleManager", "onDestroy, id: $str", false, "", false, 1, false, null)
            }
            card.onDestroy()
        }
    }
}
