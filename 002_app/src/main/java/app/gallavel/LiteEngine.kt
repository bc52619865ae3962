package app.gallavel

import android.os.Bundle
import android.view.View
import app.card.ActionManager
import com.oplus.seedling.common.log.SDPLog
import org.json.JSONObject

/**
 * The client side of one lite card view: it turns what the lite engine's host view reports (the
 * page load's result, a node's action) into the seedling client's callbacks, and tells the seedling
 * when a data update of the view ended.
 */
class LiteEngine(
    val callback: GallaVelClient,
    val updateCallback: (viewTag: String, isSucceed: Boolean) -> Unit,
    private val cardUK: String,
) {
    /** An event of the card's host view ([app.card.GallaVel.statusChangeListener]). */
    fun onStatusChanged(eventId: String, data: Bundle?, view: View) {
        SDPLog.d(TAG, "$cardUK,onStatusChanged event:$eventId, viewTag:${callback.viewTag}")
        when (eventId) {
            "load" -> {
                val result = data?.getString("result")
                val traceContext = data?.getString("traceContext")
                if (result == "OK") {
                    callback.onReadyToDrawFirstFrame(traceContext)
                    callback.onFirstFrame(traceContext, view)
                } else {
                    callback.onLoadPageFailed(result, -1, traceContext)
                }
            }
            ActionManager.EVENT_ACTION -> {
                val action = JSONObject(data?.getString("action") ?: "{}")
                // An action that names a provider method is a message to the app; any other opens its uri.
                if (action.has("method")) {
                    callback.onSendMessageEvent(
                        MessageEventInfo(
                            action.optString("uri"), action.optString("params").ifEmpty { null }, action.optString("method"),
                            action.optString("event").ifEmpty { data?.getString("event") }, action.optString("options").ifEmpty { null }
                        )
                    )
                } else {
                    callback.onSendDeepLinkEvent(
                        DeeplinkInfo(
                            action.optString("uri").ifEmpty { null }, action.optString("params").ifEmpty { null },
                            action.optString("data").ifEmpty { null }, action.optString("packageName").ifEmpty { null },
                            action.optString("flags").ifEmpty { null }
                        ),
                        view
                    )
                }
            }
        }
    }

    /** The lite engine asks its host for the bytes of an image source. */
    fun requestImage(src: String, onResult: (ByteArray?) -> Unit) {
        callback.onRequestImageData(src) { onResult(it) }
    }

    private companion object {
        const val TAG = "LiteEngine"
    }
}
