/*
 * Base class for one card instance: it holds the card's identity fields, its latest data and an
 * enable flag. The manager fills the identity with `setupInfo` and routes create, event and data
 * requests through the internal wrappers. Each wrapper stamps `lastActiveTime` before delegating
 * to a subclass hook. `updateCard` stores new data and asks the manager to publish the change.
 */
package org.brivirel.litecard

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

abstract class CardWidget(val context: Context) {
    var instanceId: String? = null
    var mPackage: String? = null
    var host: String? = null
    var path: String? = null
    /**
     * Latest data pushed through `updateCard`. It is null until the first push, and `requestData`
     * then falls through to `onCardUpdate`.
     */
    private var data: JSONObject? = null
    var scene: String? = null
    var version: String? = null
    var sha256: String? = null
    var size: String? = null
    /**
     * Starts true and is only cleared by `setDisable`. Nothing here sets it back to true.
     */
    private val enable = AtomicBoolean(true)
    /**
     * Uses `SystemClock.uptimeMillis`, the same clock the manager's idle check compares against.
     * Only this class can set it.
     */
    var lastActiveTime = 0L
        private set

    abstract fun onCardEvent(bundle: Bundle): Bundle

    @Throws(InterruptedException::class)
    open fun onCardCreate(bundle: Bundle): Bundle {
        val result = Bundle()
        result.putInt(PARAM_CODE, CODE_SUCCESS)
        result.putString(PARAM_MESSAGE, "success")
        return result
    }

    abstract fun onCardUpdate(bundle: Bundle): Bundle
    abstract fun onCardDestroy()

    /**
     * Missing bundle keys become "" rather than null, so every identity field is non-null after
     * this call.
     */
    internal fun setupInfo(bundle: Bundle) {
        this.instanceId = bundle.getString(CardWidget.PARAM_INSTANCEID, "")
        this.mPackage = bundle.getString(CardWidget.PARAM_MCARDPACKAGE, "")
        this.path = bundle.getString(CardWidget.PARAM_PATH, "")
        this.host = bundle.getString(CardWidget.PARAM_HOST, "")
        this.scene = bundle.getString(CardWidget.PARAM_SCENE, "")
        this.version = bundle.getString(CardWidget.PARAM_VERSION, "")
        this.sha256 = bundle.getString(CardWidget.PARAM_SHA256, "")
        this.size = bundle.getString(CardWidget.PARAM_SIZE, "")
    }

    /**
     * Restores identity from the JSON the manager persisted. `optString` yields "" for absent
     * keys.
     */
    internal fun setupInfo(jsonObject: JSONObject) {
        this.instanceId = jsonObject.optString(CardWidget.PARAM_INSTANCEID)
        this.mPackage = jsonObject.optString(CardWidget.PARAM_MCARDPACKAGE)
        this.path = jsonObject.optString(CardWidget.PARAM_PATH)
        this.host = jsonObject.optString(CardWidget.PARAM_HOST)
        this.scene = jsonObject.optString(CardWidget.PARAM_SCENE)
        this.version = jsonObject.optString(CardWidget.PARAM_VERSION)
        this.sha256 = jsonObject.optString(CardWidget.PARAM_SHA256)
        this.size = jsonObject.optString(CardWidget.PARAM_SIZE)
    }

    @Throws(InterruptedException::class)
    internal fun createCard(bundle: Bundle): Bundle {
        lastActiveTime = SystemClock.uptimeMillis()
        return onCardCreate(bundle)
    }

    fun getCurrentData(): JSONObject? = data

    internal fun handleCardEvent(bundle: Bundle): Bundle {
        lastActiveTime = SystemClock.uptimeMillis()
        return onCardEvent(bundle)
    }

    fun isEnable(): Boolean = enable.get()

    /**
     * Passing `notifyChange = false` only stores the data. Otherwise the manager publishes a
     * content change, which also restarts the idle timer.
     */
    fun updateCard(data: JSONObject, notifyChange: Boolean = true) {
        this.data = data
        if (notifyChange) {
            CardWidgetManager.notifyWidgetDataChange(context, this)
        }
    }

    internal fun requestData(bundle: Bundle): Bundle {
        this.lastActiveTime = SystemClock.uptimeMillis()
        // With `cache_first` true and data present, the stored JSON is returned as `PARAM_DATA`
        // with code 0. In every other case `onCardUpdate` produces the result.
        if (bundle.getBoolean(CardWidget.PARAM_CACHE_FIRST)) {
            val data = this.data
            if (data != null) {
                val result = Bundle()
                result.putInt(CardWidget.PARAM_CODE, CardWidget.CODE_SUCCESS)
                result.putString(CardWidget.PARAM_MESSAGE, "success")
                result.putString(CardWidget.PARAM_DATA, data.toString())
                return result
            }
        }
        return onCardUpdate(bundle)
    }

    internal fun setDisable() {
        enable.set(false)
    }

    override fun toString(): String {
        return "hap://widget/$mPackage/$path/$instanceId@${hashCode()}"
    }

    companion object {
        const val PARAM_INSTANCEID: String = "instanceId"
        const val PARAM_MCARDPACKAGE: String = "package"
        const val PARAM_PATH: String = "path"
        const val PARAM_HOST: String = "host"
        const val PARAM_SCENE: String = "scene"
        const val PARAM_VERSION: String = "version"
        const val PARAM_SHA256: String = "sha256"
        const val PARAM_SIZE: String = "size"
        const val PARAM_CODE: String = "code"
        const val PARAM_MESSAGE: String = "message"
        const val PARAM_DATA: String = "data"
        const val PARAM_CACHE_FIRST: String = "cache_first"

        /**
         * Result codes placed under `PARAM_CODE`; only `CODE_SUCCESS` is non-negative.
         */
        const val CODE_PERMISSION_ERROR: Int = -1
        const val CODE_PARAM_ERROR: Int = -2
        const val CODE_SUCCESS: Int = 0
        const val INVALID_CARD: Int = -3
    }
}
