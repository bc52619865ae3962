/*
 * Gives card background updates a lazily opened private preferences file and a static test of
 * whether a serialized UI data message asks for a forced notify.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.content.Context
import android.content.SharedPreferences
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataProto
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import org.json.JSONObject

class CardBackgroundUpdater(context: Context) {

    /**
     * Opened on first access only, through the Context captured by the initializer.
     */
    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("card_service_bg_update", Context.MODE_PRIVATE)
    }

    companion object {
        /**
         * Parses ub, then reads forceNotify from the JSON in extraMsg. A parse error, bad JSON or
         * a missing key is logged and gives false, as a null extraMsg does.
         */
        @JvmStatic
        fun isForceUpdate(ub: ByteArray): Boolean = runCatching {
            val uiDataProto = UIDataProto.parseFrom(ub)
            uiDataProto.extraMsg?.let {
                DebugLog.debug("CardBackground") {
                    it
                }
                JSONObject(it).getBoolean("forceNotify")
            }
        }.getOrElse {
            DebugLog.warn("CardBackground", "isForceUpdate() ${it.message}")
            null
        } ?: false
    }
}
