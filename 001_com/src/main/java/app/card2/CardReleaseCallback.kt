package app.card2

import android.view.View
import tags.LogTags
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import smartengine.CardEngine as CardSmartEngine

// Holds two captured values; each implemented callback reads them as its own types. Its media3 kind (the analytics
// collector's iteration-finished event, on the collector's private event times, which only media3 makes) is not built.
class CardReleaseCallback(val first: Any, val second: Any) : SmartAPICallback {

    /**
     * Here first must be a CardSmartEngine and second the card View; the release is logged before
     * onRelease is called.
     */
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        val engine = first as CardSmartEngine
        val view = second as View
        LogTags.logger.log(
            "SmartEngine",
            engine.logTag + ",release card=" + engine.cardViewInfo + ", v=" + view
        )
        iSmartViewApi.onRelease(view)
    }
}
