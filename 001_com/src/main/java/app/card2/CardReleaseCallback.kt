package app.card2

import android.view.View
import tags.LogTags
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import mediacommon.EventFlags
import mediacommon.PlayerInstance
import mediautil.ListenerRegistry
import smartengine.CardSmartEngine

// Holds two captured values; each implemented callback reads them as its own types.
class CardReleaseCallback(val first: Any, val second: Any) : ListenerRegistry.FinishedEvent<Any>,
    SmartAPICallback {

    /**
     * Here first must be a PlaybackEventCollector and second a PlayerInstance; the flags are
     * passed together with the collector's current event times.
     */
    override fun onFinished(listener: Any, flags: EventFlags) {
        val collector = first as PlaybackEventCollector
        val player = second as PlayerInstance
        (listener as PlaybackListener).onEvents(player, PlaybackListener.Events(flags, collector.eventTimes))
    }

    /**
     * Here first must be a CardSmartEngine and second the card View; the release is logged before
     * onRelease is called.
     */
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        val engine = first as CardSmartEngine
        val view = second as View
        LogTags.logger.log(
            "SmartEngine",
            engine.logPrefix + ",release card=" + engine.cardViewInfo + ", v=" + view
        )
        iSmartViewApi.onRelease(view)
    }
}
