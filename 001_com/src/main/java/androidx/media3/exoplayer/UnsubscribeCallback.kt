package androidx.media3.exoplayer

import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import smartengine.CardEngine

/**
 * R8-merged call of the app card SDK; kind 3, the only one made (AppCardImpl.onUnsubscribe), tells the smart-view
 * SDK that the host unsubscribed the engine's card.
 */
class UnsubscribeCallback(val first: Any, val kind: Int) : SmartAPICallback {
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        val engine = first as CardEngine
        iSmartViewApi.onUnsubscribe(engine.cardKey)
    }
}
