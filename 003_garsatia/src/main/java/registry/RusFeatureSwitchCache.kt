/*
 * Holds boolean feature switches keyed by name. They come from a pushed JSON string or, when that
 * string is empty, from a bundled asset. Both paths go through parseJsonString, which expects a
 * "features" object and replaces the whole map with its entries. isFeatureOn then reads the map
 * with a default from the caller.
 */
package registry

import android.content.Context
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import org.json.JSONObject
import config.RusConfigCache
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap

/**
 * The Rus configuration cache for GroupCard Plugin.
 */
object RusFeatureSwitchCache : RusConfigCache {

    private const val TAG = "RusFeatureSwitchCache"

    override val configName: String
        get() = "apps_ums_group_card_features_switch"

    override fun initialize() {
        LogHelper.info(GCPLog, TAG, "init.")
    }

    /**
     * A lookup made while parseJsonString is refilling this map can see it empty or only partly
     * filled.
     */
    private val featureSwitches: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    /** The pushed value of a feature switch, [default] while none was pushed. */
    fun isFeatureOn(key: String, default: Boolean): Boolean = featureSwitches[key] ?: default

    override fun parseConfig(context: Context, configString: String) {
        // An empty pushed string falls back to the bundled asset, which is parsed the same way.
        if (configString.isNotEmpty()) {
            parseJsonString(configString)
        } else {
            parseLocalFeatureSwitch(context)
        }
    }

    private fun parseJsonString(jsonString: String?) {
        LogHelper.debug(GCPLog, TAG, "addRusJsonString, $jsonString")
        jsonString ?: return
        try {
            val json = JSONObject(jsonString)
            val featureObj = json.getJSONObject("features")
            // Cleared only after "features" is found, so a string without it keeps the previous
            // switches. A non-boolean value further on leaves only the keys read before it.
            featureSwitches.clear()
            val keysIterator = featureObj.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                val value = featureObj.getBoolean(key)
                featureSwitches[key] = value
            }
        } catch (t: Throwable) {
            LogHelper.error(GCPLog, TAG, "addRusJsonString error: $t")
        }
    }

    private fun parseLocalFeatureSwitch(context: Context) {
        // A missing asset or a read error is logged and leaves the switches as they were. use
        // closes the reader, and with it the asset stream.
        kotlin.runCatching {
            val configFileName = "apps_ums_group_card_features_switch.json"
            val inputStream = context.assets.open(configFileName)
            val inputStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
            val reader = BufferedReader(inputStreamReader, 8192)
            val jsonString = reader.use { it.readText() }
            parseJsonString(jsonString)
            LogHelper.debug(GCPLog, TAG, "parseLocalFeatureSwitch jsonString: $jsonString")
        }.onFailure {
            LogHelper.error(GCPLog, TAG, "parseLocalFeatureSwitch error:${it.message}")
        }
    }
}
