/*
 * Parses the bundled substitute intent configuration. The full intent list goes into
 * substituteList, while cachedConfig holds a copy with only the intents whose policyName is
 * SUBSTITUTE. loadAssetsConfig reads the asset and passes it to updateIntentConfig. That method
 * applies a config only when its version is strictly above the last one applied.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import android.app.Application
import app.utils.AssetReader
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig

object BottomCardReader {
    private const val TAG = "BottomCardReader"

    val substituteList = mutableListOf<CloudIntent>()
    /**
     * Starts at 0, so a config whose version is 0 or lower is never applied.
     */
    private var version = 0L

    @JvmStatic
    fun loadAssetsConfig(context: Application): CloudIntentConfig? {
        try {
            updateIntentConfig(AssetReader.readAssetText(context, "br_plugins/substitute_intent_config.json"))
            // May return an older config if the asset's version was not higher, or null if none
            // was ever applied.
            return cachedConfig
        } catch (t: Throwable) {
            LogUtils2.logError(TAG, "loadAssetsConfig wrong:${t.message}")
            return null
        }
    }

    @JvmStatic
    fun updateIntentConfig(configStr: String?) {
        if (configStr?.isEmpty() == true) {
            LogUtils2.logInfo(TAG, "updateIntentConfig, service config json is empty")
            return
        }
        // Null input, or JSON that parses to null, returns without logging.
        val intentConfig = configStr?.fromJsonModel<CloudIntentConfig>() ?: return
        val newVersion = intentConfig.version
        LogUtils2.logInfo(TAG, "updateIntentConfig, from $version to $newVersion")
        if (newVersion > version) {
            // The list is replaced, not merged, before filtering.
            substituteList.clear()
            substituteList.addAll(intentConfig.cloudIntentList)
            val substituteIntents = substituteList.filter {
                it.policyName == "SUBSTITUTE"
            }
            cachedConfig = CloudIntentConfig(newVersion, substituteIntents)
            LogUtils2.logInfo(
                TAG, "updateIntentConfig, update service config succeed: $newVersion, mSubstituteList actions: "
                    + "${substituteIntents.map(CloudIntent::action)}"
            )
            version = newVersion
        } else {
            LogUtils2.logWarn(TAG, "updateIntentConfig, skipped because of downgrade version: $version to $newVersion")
        }
    }

    var cachedConfig: CloudIntentConfig? = null
}
