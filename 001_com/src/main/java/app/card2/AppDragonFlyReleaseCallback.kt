/*
 * Releases a card view through the smart view API. As a SmartAPICallback, it casts its first value
 * to the card engine and its second to the View, logs both, then passes the view to onRelease.
 */
package app.card2

import android.view.View
import tags.LogTags
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import androidx.media3.common.util.ListenerSet as ListenerRegistry
import androidx.media3.exoplayer.analytics.AnalyticsListener as PlaybackListener
import smartengine.AppDragonFlyCardEngine as AppDragonFlyCardSmartEngine

// Holds two captured values; each implemented callback reads them as its own types.
class AppDragonFlyReleaseCallback(val first: Any, val second: Any) : ListenerRegistry.Event<Any>,
    SmartAPICallback {

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun onCall(iSmartViewApi: ISmartViewApi) {
        // Both casts throw ClassCastException if the callback was built with values of other
        // types.
        val engine = first as AppDragonFlyCardSmartEngine
        val view = second as View
        LogTags.logger.log(
            "AppDragonFlyCardSmartEngine",
            "release card=" + engine.cardViewInfo + ", v=" + view
        )
        iSmartViewApi.onRelease(view)
    }
}
