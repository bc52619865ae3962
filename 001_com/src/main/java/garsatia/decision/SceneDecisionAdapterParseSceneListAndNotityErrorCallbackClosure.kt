/*
 * Logs the error code and text from a failed parseSceneListAndNotity run at debug level under the
 * SceneDecisionAdapter tag, with no other effect.
 */
package garsatia.decision

import com.oplus.pantanal.log.common.LogSink
import logging.LogLevelHolder

internal object SceneDecisionAdapterParseSceneListAndNotityErrorCallbackClosure : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, errorInfo: String) {
        LogSink.d(
            LogLevelHolder,
            "SceneDecisionAdapter",
            "parseSceneListAndNotity errorCallback errorCode:" + errorCode + ", errorInfo:" + errorInfo,
            false,
            null
        )
    }
}
