/*
 * Holds integer focus settings keyed by name, guarded by a version number, so only a newer JSON
 * document replaces them. Each parseConfig call reads the bundled asset first and then the pushed
 * string if it is non-empty. Both go through parseJsonString, which compares the document's
 * "version" with configVersion. getFocusConfig reads the resulting map.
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
object RusFocusConfigCache : RusConfigCache {

    private const val TAG = "RusFocusConfigCache"

    override val configName: String
        get() = "apps_ums_group_card_focus_config"

    override fun initialize() {
        LogHelper.info(GCPLog, TAG, "init.")
    }

    private val focusConfigs: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * Highest version applied so far. It starts at 0, so a document needs a version of at least 1
     * to be applied.
     */
    private var configVersion = 0

    /**
     * Order matters. If the asset has version 3, it is applied first; a pushed version 5 then
     * replaces it, while a pushed 3 is ignored and the asset values stay. Later calls re-read the
     * asset, but its version no longer exceeds configVersion.
     */
    override fun parseConfig(context: Context, configString: String) {
        parseLocalFocusConfig(context)
        if (configString.isNotEmpty()) {
            parseJsonString(configString)
        }
    }

    private fun parseJsonString(jsonString: String?) {
        LogHelper.debug(GCPLog, TAG, "addRusJsonString, $jsonString")
        jsonString ?: return
        try {
            val json = JSONObject(jsonString)
            // getInt throws when "version" is missing, and the catch below logs the error and
            // leaves the settings unchanged.
            val version = json.getInt("version")
            if (version <= configVersion) {
                LogHelper.debug(GCPLog, TAG, "addRusJsonString, version is old, return.")
                return
            }
            configVersion = version
            val configsObj = json.getJSONObject("configs")
            // Replaces all entries, so a key found only in the older document disappears.
            focusConfigs.clear()
            val keysIterator = configsObj.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                val value = configsObj.getInt(key)
                focusConfigs[key] = value
            }
        } catch (t: Throwable) {
            LogHelper.error(GCPLog, TAG, "addRusJsonString error: $t")
        }
    }

    private fun parseLocalFocusConfig(context: Context) {
        kotlin.runCatching {
            val configFileName = "apps_ums_group_card_focus_config.json"
            val inputStream = context.assets.open(configFileName)
            val inputStreamReader = InputStreamReader(inputStream, Charsets.UTF_8)
            val reader = BufferedReader(inputStreamReader, 8192)
            val jsonString = reader.use { it.readText() }
            parseJsonString(jsonString)
            LogHelper.debug(GCPLog, TAG, "parseLocalFocusConfig jsonString: $jsonString")
        }.onFailure {
            LogHelper.error(GCPLog, TAG, "parseLocalFocusConfig error:${it.message}")
        }
    }

    fun getFocusConfig(configName: String): Int? {
        // A name with no entry gives 60 rather than null.
        return focusConfigs[configName] ?: 60
    }
}
