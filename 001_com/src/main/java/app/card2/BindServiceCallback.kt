/*
 * Asks the smart view API to bind a fixed pull-alive service class for a card. onCall reads the
 * card engine and a package name from its two captured values and builds a key from the card's
 * info.
 */
package app.card2

import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import androidx.media3.common.util.ListenerSet as ListenerRegistry
import androidx.media3.exoplayer.analytics.AnalyticsListener as PlaybackListener
import smartengine.CardEngine as CardSmartEngine

// Holds two captured values; each implemented callback reads them as its own types.
class BindServiceCallback(val owner: Any, val packageName: Any) : ListenerRegistry.Event<Any>,
    SmartAPICallback {

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun onCall(iSmartViewApi: ISmartViewApi) {
        val self = owner as CardSmartEngine
        val str = packageName as String
        val typeName = self.cardViewInfo.type.toString()
        val cardViewInfo = self.cardViewInfo
        // The key joins type, cardId and hostId with '&'. For example, type 3, card 12 and host 7
        // give "3&12&7".
        iSmartViewApi.setBindServiceToCPData(
            typeName + "&" + cardViewInfo.cardId + "&" + cardViewInfo.hostId,
            str,
            "com.oplus.channel.client.service.PullAliveService"
        )
    }
}
