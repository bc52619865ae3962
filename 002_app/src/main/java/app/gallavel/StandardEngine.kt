package app.gallavel

import android.os.Bundle
import android.view.View
import com.oplus.seedling.common.log.SDPLog

/**
 * The client side of one standard-engine card view. The standard ULE engine (a renderer that
 * `ULESdk` loads from its own library) is not here: a load answers through the client that the
 * page failed, so the seedling reports the card as not started. Status events of the view reach
 * the listener that the host sets.
 */
class StandardEngine(
    val callback: GallaVelClient,
    private val clickInterceptor: (List<android.content.Intent>, View?) -> Boolean,
    private val cardUK: String,
) {
    private var statusChangeListener: ((String, Bundle?) -> Unit)? = null

    var isRefreshable: Boolean = true

    fun setStatusChangeListener(listener: (event: String, params: Bundle?) -> Unit) {
        statusChangeListener = listener
    }

    fun load(upkPath: String) {
        SDPLog.w(TAG, "$cardUK,load $upkPath: the standard engine is not here, viewTag:${callback.viewTag}")
        statusChangeListener?.invoke("load", Bundle().apply { putString("result", ENGINE_ABSENT) })
        callback.onLoadPageFailed(ENGINE_ABSENT, -1, null)
    }

    private companion object {
        const val TAG = "StandardEngine"
        const val ENGINE_ABSENT = "ENGINE_INSTANCE"
    }
}
