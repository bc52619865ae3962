/*
 * Turns a JSON text into a NewSeedlingCardOptions. parseOptions parses the string with
 * toJsonObject, then buildOptions reads each field with a fallback default and uses the private
 * helpers for the list and map fields. computeLastShouldShow then derives the visibility flag from
 * isMilestone, importance, requestHideStatusBar and the caller's entranceType. The parse helpers
 * keep no state between calls; only the log tag is shared.
 */
package seedling2

import com.oplus.seedling.common.log.SDPLog as AppInfo2
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * 将json字符串转换成 json对象，再转成 NewSeedlingCardOptions
 **/
object SeedlingOptionsParser {
    private const val TAG = "DataUtils"

    @JvmStatic
    fun parseOptions(optionStr: String, entranceType: Int): NewSeedlingCardOptions {
        val optionsObject = toJsonObject(optionStr)
        if (optionsObject == null) {
            AppInfo2.info(TAG, "parseOptions fail, because optionsObject is null. optionStr:$optionStr")
            // A text that fails to parse still yields a default-constructed options object, so
            // callers never receive null.
            return NewSeedlingCardOptions()
        }
        AppInfo2.info(TAG, "parseOptions optionsObject:$optionsObject")
        return buildOptions(optionsObject, entranceType)
    }

    @JvmStatic
    fun parseLockScreenShowHostMap(json: JSONObject?): Map<Int, Boolean> {
        val lockScreenShowHostMap = json?.opt("lockScreenShowHostMap")
        // If the key is missing or its value is not a JSON object, the map comes back empty.
        val jsonObject = lockScreenShowHostMap as? JSONObject ?: JSONObject()
        val map = mutableMapOf<Int, Boolean>()
        jsonObject.keys().forEach {
            val value = jsonObject[it] as? Boolean
            // Non-numeric keys and non-Boolean values are skipped.
            value?.let { v -> it.toIntOrNull()?.let { key -> map[key] = v } }
        }
        return map
    }

    @JvmStatic
    fun parseShowHostMap(json: JSONObject?): Map<Int, Boolean> {
        val jsonObj = json?.opt("showHostMap")
        val jsonObject = jsonObj as? JSONObject ?: JSONObject()
        val map = mutableMapOf<Int, Boolean>()
        jsonObject.keys().forEach { it ->
            val showHost = jsonObject[it] as? Boolean
            showHost?.let { showHostBool -> it.toIntOrNull()?.let { key -> map[key] = showHostBool } }
        }
        return map
    }

    @JvmStatic
    private fun parseNotificationIdList(json: JSONObject?): List<Int> {
        val notificationListString = json?.opt("notificationIdList") as? String ?: ""
        // Expects a bracketed list such as "[3, 7]", which is stripped of its first and last
        // character to give 3 and 7. Two characters or fewer, e.g. "[]", yield an empty list; a
        // non-numeric or empty item, as in "[1,,2]", is skipped.
        return if (notificationListString.length > 2) {
            notificationListString.substring(1, notificationListString.length - 1).split(",")
                .mapNotNull { it.trim().toIntOrNull() }.toList()
        } else {
            emptyList()
        }
    }

    @JvmStatic
    private fun parsePanelActionConfigMap(json: JSONObject?): Map<Int, Int> {
        val jsObj = json?.opt("panelActionConfigMap")
        val jsonObject = jsObj as? JSONObject ?: JSONObject()
        val map = mutableMapOf<Int, Int>()
        jsonObject.keys().forEach {
            // Only values that are stored as Int are kept. Any other value type is skipped.
            val value = jsonObject[it] as? Int
            value?.let { v -> map[it.toInt()] = v }
        }
        return map
    }

    @JvmStatic
    private fun parseExtensibleAction(json: JSONObject?): Map<String, Any> {
        val jsObj = json?.opt("extensibleAction")
        val jsonObject = jsObj as? JSONObject ?: JSONObject()
        // Failures while copying are logged and turn into an empty map. Values keep their raw JSON
        // types, so nested objects, arrays or JSONObject.NULL go through as they are.
        return runCatching {
            val map = mutableMapOf<String, Any>()
            jsonObject.keys().forEach {
                val value = jsonObject[it]
                map[it] = value
            }
            AppInfo2.debug(TAG, "jsonObjectToMap: $map")
            map
        }.onFailure {
            AppInfo2.warn(TAG, "change json to map error: $it")
        }.getOrDefault(mutableMapOf<String, Any>())
    }


    @JvmStatic
    private fun buildOptions(json: JSONObject?, entranceType: Int): NewSeedlingCardOptions {
        val pageId = json?.opt("pageId") as? String ?: ""
        val isMilestone = json?.opt("isMilestone") as? Boolean ?: false
        // When importance is missing or not an Int, it defaults to 1, which meets only the lowest
        // thresholds in shouldShowForEntrance.
        val importance = json?.opt("importance") as? Int ?: 1
        val requestHide = json?.opt("requestHideStatusBar") as? Boolean ?: false
        val dataSourcePkgName = json?.opt("dataSourcePkgName") as? String ?: ""
        val requestShowPanel = json?.opt("requestShowPanel") as? Boolean ?: false
        val notificationIdList = parseNotificationIdList(json)
        val showHostMap = parseShowHostMap(json)
        val lockScreenShowHostMap = parseLockScreenShowHostMap(json)

        // The -1 and 0 defaults here mark fields that are absent or have the wrong type.
        val cancelPanelActionConfig = json?.opt("cancelPanelActionConfig") as? Int ?: -1
        val panelActionConfigMap = parsePanelActionConfigMap(json)
        val controlAction = json?.opt("controlAction") as? Int ?: -1
        val remindType = json?.opt("remind_type") as? Int ?: 0
        val shouldFocus = json?.opt("should_focus") as? Boolean ?: false
        val focusTimestamp = json?.opt("focus_timestamp") as? Long ?: -1L
        val extensibleAction = parseExtensibleAction(json)
        // isMilestone is passed in as the shouldShow gate, so a card that is not a milestone
        // always gets lastShouldShow false, whatever its importance.
        val lastShouldShow = computeLastShouldShow(isMilestone, importance, requestHide, entranceType)
        return NewSeedlingCardOptions(
            dataSourcePkgName,
            isMilestone,
            requestShowPanel,
            requestHide,
            importance,
            notificationIdList,
            showHostMap,
            lockScreenShowHostMap,
            cancelPanelActionConfig,
            panelActionConfigMap,
            controlAction,
            remindType,
            shouldFocus,
            focusTimestamp,
            pageId,
            extensibleAction,
            lastShouldShow
        )

    }

    // 不同入口类型所要求的最低 importance
    @JvmStatic
    private fun shouldShowForEntrance(importance: Int, entranceType: Int): Boolean {
        // The entrance type is matched against exact values, not bit tests. For example,
        // importance 3 passes for entrance 4 but fails for entrance 8, which needs 4 or more. Any
        // entrance type not listed gives false.
        return when (entranceType) {
            1, 2 -> { importance >= 1 }
            4, 16, 256, 512 -> { importance >= 3 }
            8, 4096 -> { importance >= 4 }
            128 -> { importance >= 5 }
            2048, 8192, 16384, 32768, 65536,
            1073741824 -> { importance >= 1 }
            else -> false
        }
    }

    @JvmStatic
    private fun computeLastShouldShow(shouldShow: Boolean, importance: Int, requestHide: Boolean, entranceType: Int): Boolean {
        var lastShouldShow = false
        if (shouldShow) {
            lastShouldShow = shouldShowForEntrance(importance, entranceType)
            // Entrance 8 also honours requestHideStatusBar. For example, a milestone with
            // importance 4 at entrance 8 gives true, but false once requestHide is true.
            if (entranceType == 8) {
                lastShouldShow = lastShouldShow && !requestHide
            }
            AppInfo2.debug(TAG, "entranceType: $entranceType lastShouldShow: $lastShouldShow")
        }
        return lastShouldShow
    }

    @JvmStatic
    fun toJsonObject(jsonStr: String): JSONObject? {
        // Any Throwable from the JSONObject constructor, including malformed or empty text, is
        // caught here. The caller then gets null, and only the text's length is logged.
        try {
            return JSONObject(jsonStr)
        } catch (e: Throwable) {
            AppInfo2.error(TAG, "toJsonObject error, msg = ${e.message}, length:${jsonStr.length}")
        }
        return null
    }

}
