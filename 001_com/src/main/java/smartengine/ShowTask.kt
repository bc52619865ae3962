package smartengine

import android.os.Bundle
import android.view.View
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartAPICallback
import tags.LogTags

/** Tells the smart-view SDK that an app card's view shows. */
class ShowTask(private val engine: CardEngine, private val view: View) : SmartAPICallback {
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        LogTags.logger.log("SmartEngine", engine.logTag + ",onVisible card=" + engine.cardKey)
        iSmartViewApi.onVisible(view)
    }
}

/** Hands the smart-view SDK an app card's new size. */
class SizeChangeTask(private val engine: CardEngine, private val data: Bundle, private val view: View) : SmartAPICallback {
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        LogTags.logger.log("SmartEngine", engine.logTag + ",onSizeChange card=" + engine.cardKey)
        iSmartViewApi.onSizeChange(view, data)
    }
}

/** Tells the smart-view SDK whether an app card may refresh itself. */
class RefreshableTask(private val engine: CardEngine, private val allowRefresh: Boolean, private val view: View?) :
    SmartAPICallback {
    override fun onCall(iSmartViewApi: ISmartViewApi) {
        LogTags.logger.log("SmartEngine", engine.logTag + ",setRefreshable card=" + engine.cardKey + ", " + allowRefresh)
        iSmartViewApi.setRefreshable(view, allowRefresh)
    }
}
