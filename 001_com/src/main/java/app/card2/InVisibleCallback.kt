/*
 * Serves two unrelated jobs from the same pair of captured values. As a Supplier, it builds a log
 * line from two strings. As a SmartAPICallback, it logs the engine and view, then reports the view
 * as invisible.
 */
package app.card2

import android.view.View
import tags.LogTags
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import com.oplus.statistics.util.Supplier
import androidx.media3.common.util.ListenerSet as ListenerRegistry
import androidx.media3.exoplayer.analytics.AnalyticsListener as PlaybackListener
import smartengine.CardEngine as CardSmartEngine

// Holds two captured values; each implemented callback reads them as its own types.
class InVisibleCallback(val first: Any, val second: Any) : ListenerRegistry.Event<Any>, Supplier,
    SmartAPICallback {

    /**
     * This only works when both values are Strings; on an instance built for onCall, these casts
     * throw ClassCastException.
     */
    override fun get(): Any {
        return "onKVEventEnd eventID:" + (first as String) + ",eventTag:" + (second as String)
    }

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun onCall(iSmartViewApi: ISmartViewApi) {
        val engine = first as CardSmartEngine
        val view = second as View
        LogTags.logger.log(
            "SmartEngine",
            engine.logTag + ",onInVisible card=" + engine.cardViewInfo + ", v=" + view
        )
        iSmartViewApi.onInVisible(view)
    }
}
