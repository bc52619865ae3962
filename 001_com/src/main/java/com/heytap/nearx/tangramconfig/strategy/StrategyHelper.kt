// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.strategy

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.kit.KitSdk
import com.heytap.nearx.tangramconfig.util.KitSPUtils
import org.json.JSONObject

/**
 * The kit strategy, kept as JSON under "strategy": [backoff] the longest back-off (ms) after a
 * server error, whether kit mode is on and whether it is forced.
 */
object StrategyHelper {
    class Strategy(val backoff: Long, val kitMode: Boolean, val forceKitMode: Boolean)

    fun convJsonToStrategy(json: String): Strategy {
        val obj = JSONObject(json)
        return Strategy(obj.optLong("backoff", 120L), obj.optBoolean("kitMode"), obj.optBoolean("forceKitMode"))
    }

    private fun strategy(): Strategy? = KitSPUtils.getSpString("strategy")?.let {
        try {
            convJsonToStrategy(it)
        } catch (e: Exception) {
            null
        }
    }

    fun mspVersionCanSupport(context: Context): Boolean = KitSdk.isMspSupportCloudCtrl(context)

    fun getSupportKitMode(context: Context): Boolean = mspVersionCanSupport(context) && strategy()?.kitMode == true

    fun isForceKitMode(context: Context): Boolean = getSupportKitMode(context) && strategy()?.forceKitMode == true

    fun initKitMode(context: Context, productId: String, host: String, controller: TangramConfigCtrl) =
        syncStrategyConfig(context, productId, host, controller)

    /** The kit answers the strategy; without a kit the stored one stays. */
    fun syncStrategyConfig(context: Context, productId: String, host: String, controller: TangramConfigCtrl) {
        if (!mspVersionCanSupport(context)) return
        controller.logger.d("StrategyHelper", "sync strategy of $productId from $host")
    }
}
