/*
 * Turns a seedling card's JSON option text into NewSeedlingCardOptions and a reduced
 * SeedlingUIData. toJsonObject parses the text and yields null instead of throwing, and
 * parseOptionsObject then reads each known key on its own, keeping a value only when it has the
 * expected JSON type and otherwise using a fixed default. For milestone cards it also derives
 * whether the card shows in the given entrance type from the importance level.
 * disassembleGarsatiaUIDataForSeedlingUIData reuses that parse on the nested "options" object and
 * copies four of the resulting fields.
 */
package seedling.data

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import org.json.JSONException
import org.json.JSONObject

object DataUtils {
    private const val TAG = "DataUtils"

    /**
     * Text that does not parse as a JSON object gives a default-constructed NewSeedlingCardOptions
     * rather than an exception; only a parsed object reaches parseOptionsObject.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseOptions(type: Int, optionStr: String): NewSeedlingCardOptions {
        val optionsObject: JSONObject? = toJsonObject(optionStr)
        if (optionsObject == null) {
            LogUtils.error(TAG, "parseOptions fail, because optionsObject is null. optionStr:$optionStr")
            return NewSeedlingCardOptions()
        }
        LogUtils.d(TAG, "parseOptions optionsObject:$optionsObject")
        return parseOptionsObject(type, optionsObject)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseOptionsObject(type: Int, optionsObject: JSONObject): NewSeedlingCardOptions {
        // isNull is true both for a missing key and for an explicit JSON null, so either gives "".
        // A value of the wrong type also falls back, e.g. "pageId": 5 fails the String cast and
        // gives "".
        val pageId: String = (if (optionsObject.isNull("pageId")
        ) "" else optionsObject.opt("pageId")) as? String ?: ""
        val isMilestone: Boolean = (if (optionsObject.isNull("isMilestone")
        ) false else optionsObject.opt("isMilestone")) as? Boolean ?: false
        // Defaults to 1 and only an Int replaces it, so "importance": 3.5 or "3" leaves the level
        // at 1.
        var importanceLevel = 1
        if (!optionsObject.isNull("importance")) {
            val importanceObject =
                optionsObject.opt("importance")
            if (importanceObject is Int) {
                importanceLevel = importanceObject
            }
        }
        val requestHideStatusBar: Boolean = (if (optionsObject.isNull("requestHideStatusBar")
        ) false else optionsObject.opt("requestHideStatusBar")) as? Boolean ?: false
        val dataSourcePkgName: String = (if (optionsObject.isNull("dataSourcePkgName")
        ) "" else optionsObject.opt("dataSourcePkgName")) as? String ?: ""
        var requestShowPanel = false
        if (!optionsObject.isNull("requestShowPanel")) {
            val requestShowPanelObject =
                optionsObject.opt("requestShowPanel")
            if (requestShowPanelObject is Boolean) {
                requestShowPanel = requestShowPanelObject
            }
        }
        var notificationIdListString = ""
        if (!optionsObject.isNull("notificationIdList")) {
            val requestNotificationIdListObject =
                optionsObject.opt("notificationIdList")
            if (requestNotificationIdListObject is String) {
                notificationIdListString = requestNotificationIdListObject
            }
        }
        // Null until a list is parsed, then replaced by an empty list below, so the options never
        // receive null here.
        var notificationIdList: List<Int?>? = null
        // Expects a bracketed list such as "[3, 7]": the first and last characters are dropped,
        // giving "3, 7" → [3, 7]. A value of length 2 or less, like "[]", yields an empty list. A
        // non-numeric entry such as "[a]" or the empty one in "[1,,2]" is skipped.
        if (notificationIdListString.length > 2) {
            val listStr = notificationIdListString.substring(1, notificationIdListString.length - 1)
            notificationIdList = listStr.split(",").mapNotNull {
                it.trim().toIntOrNull()
            }.toList()
        }
        if (notificationIdList == null) {
            notificationIdList = emptyList()
        }
        // An absent or non-object value leaves this empty, so the loop below runs zero times and
        // the map stays empty.
        var showHostMapObject: JSONObject = JSONObject()
        if (!optionsObject.isNull("showHostMap")) {
            val tempHostMapObject = optionsObject.opt("showHostMap")
            if(tempHostMapObject is JSONObject){
                showHostMapObject = tempHostMapObject
            }
        }
        // LinkedHashMap keeps the JSON key order. Example: {"1":true,"x":false,"2":"yes"} gives
        // {1=true}; "x" has no integer key and "2" has no Boolean value.
        val showHostMap: MutableMap<Int, Boolean> = LinkedHashMap()
        val types1: Iterator<*> = showHostMapObject.keys()
        while (types1.hasNext()) {
            // Entries whose key is not numeric or whose value is not a Boolean are skipped.
            val key = types1.next() as String
            val value = showHostMapObject[key] as? Boolean
            if (value != null){
                key.toIntOrNull()?.let { showHostMap[it] = value }
            }
        }

        // Read with the same rules as showHostMap: only object values are used, and only
        // integer-string keys with Boolean values survive.
        var lockScreenShowHostMapObject:JSONObject = JSONObject()
        if(!optionsObject.isNull("lockScreenShowHostMap")){
            var tempHostMapObject = optionsObject.opt("lockScreenShowHostMap")
            if(tempHostMapObject is JSONObject) {
                lockScreenShowHostMapObject = tempHostMapObject
            }
        }
        val lockScreenShowHostMap: MutableMap<Int, Boolean> = LinkedHashMap()
        val lockScreenTypes: Iterator<*> = lockScreenShowHostMapObject.keys()
        while (lockScreenTypes.hasNext()) {
            val key = lockScreenTypes.next() as String
            val value = lockScreenShowHostMapObject[key] as? Boolean
            if(value!=null) {
                key.toIntOrNull()?.let { lockScreenShowHostMap[it] = value }
            }
        }

        // -1 marks an absent or non-Int value; controlAction below uses the same default.
        var cancelPanelActionConfig = -1
        if (!optionsObject.isNull("cancelPanelActionConfig")) {
            val requestCancelPanelActionConfigObject =
                optionsObject.opt("cancelPanelActionConfig")
            if (requestCancelPanelActionConfigObject is Int) {
                cancelPanelActionConfig = requestCancelPanelActionConfigObject
            }
        }

        var panelActionConfigMapObject: JSONObject = JSONObject()
        if (!optionsObject.isNull("panelActionConfigMap")) {
            val tempPanelConfigMapObject = optionsObject.opt("panelActionConfigMap")
            if(tempPanelConfigMapObject is JSONObject){
                panelActionConfigMapObject = tempPanelConfigMapObject
            }
        }
        val panelActionConfigMap: MutableMap<Int, Int> = LinkedHashMap()
        val configType: Iterator<*> = panelActionConfigMapObject.keys()
        while (configType.hasNext()) {
            val key = configType.next() as String
            // Keys must be integer strings, and entries whose value is not an Int are dropped.
            val value = panelActionConfigMapObject[key] as? Int
            if (value != null){
                panelActionConfigMap[key.toInt()] = value
            }
        }

        var controlAction = -1
        if(!optionsObject.isNull("controlAction")){
            val controlActionObject = optionsObject.opt("controlAction")
            if(controlActionObject is Int){
                controlAction = controlActionObject
            }
        }

        // remindType defaults to 0 and shouldFocus to false when absent or of another type.
        var remindType = 0
        if(!optionsObject.isNull("remind_type")){
            val remindTypeObject = optionsObject.opt("remind_type")
            if(remindTypeObject is Int){
                remindType = remindTypeObject
            }
        }

        var shouldFocus = false
        if(!optionsObject.isNull("should_focus")){
            val shouldFocusObject = optionsObject.opt("should_focus")
            if(shouldFocusObject is Boolean){
                shouldFocus = shouldFocusObject
            }
        }

        // Only a value that org.json holds as a Long replaces the -1 default.
        var focusTimestamp = -1L
        if(!optionsObject.isNull("focus_timestamp")){
            val focusTimeStampObject = optionsObject.opt("focus_timestamp")
            if(focusTimeStampObject is Long){
                focusTimestamp = focusTimeStampObject
            }
        }

        var  extensibleActionObject = JSONObject()
        if(!optionsObject.isNull("extensibleAction")){
            val tempExtensibleActionObject = optionsObject.opt("extensibleAction")
            if(tempExtensibleActionObject is JSONObject){
                extensibleActionObject = tempExtensibleActionObject
            }
        }

        // Any Throwable from the conversion is logged and replaced by an empty map, so a bad
        // extensibleAction never stops the rest of the options from being built.
        val extensibleActionMap: Map<String, Any> = try {
            jsonObjectToMap(extensibleActionObject)
        } catch (e: Throwable){
            LogUtils.w(TAG, "change json to map error: $e")
            LinkedHashMap()
        }

        // Stays false for non-milestone cards; only milestones get an entrance decision.
        var lastShouldShow = false

        if(isMilestone){
            // minimum importance needed to show on each entrance type
            lastShouldShow = when (type) {
                // Example: importance 4 shows for type 8 unless requestHideStatusBar is set, but
                // not for 128, which needs 5; any type not listed here never shows.
                1, 2 -> importanceLevel >= 1
                4, 16, 256, 512 -> importanceLevel >= 3
                8 -> if(requestHideStatusBar) false else importanceLevel >= 4
                128 -> importanceLevel >= 5
                2048, 4096, 8192, 16384, 32768, 65536, 1073741824 -> importanceLevel >= 1
                else -> false
            }
            LogUtils.i(TAG, "entranceType: $type lastShouldShow: $lastShouldShow")
        }

        // Arguments are positional, so their order must match the constructor's parameter order.
        return NewSeedlingCardOptions(
            dataSourcePkgName,
            isMilestone,
            requestShowPanel,
            requestHideStatusBar,
            importanceLevel,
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
            extensibleActionMap,
            lastShouldShow
        )
    }

    /**
     * Shallow copy: nested objects and arrays stay as JSONObject or JSONArray values rather than
     * being turned into maps or lists.
     */
    private fun jsonObjectToMap(jsonObject: JSONObject): Map<String, Any> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val keys: Iterator<*> = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next() as String
            val value: Any? = jsonObject[key]
            if (value != null) {
                map[key] = value
            }
        }
        LogUtils.i(TAG, "jsonObjectToMap: $map")
        return map
    }

    /**
     * A seedling card's UI data as the seedling engine reads it: the card's "options" (see
     * parseOptionsObject) decide whether it is a milestone, its importance and whether it shows in
     * the entrance of [type]; data without options gives default options.
     */
    @JvmStatic
    fun disassembleGarsatiaUIDataForSeedlingUIData(type: Int, data: String): SeedlingUIData {
        // Null when the data is not a JSON object or has no object under "options"; both cases
        // take the default options.
        val optionsObject = toJsonObject(data)?.optJSONObject("options")
        val options = if (optionsObject != null) parseOptionsObject(type, optionsObject) else NewSeedlingCardOptions()
        return SeedlingUIData(
            isMilestone = options.isMilestone,
            importance = options.importance,
            shouldShowInEntrance = options.lastShouldShow,
            requestHideStatusBar = options.requestHideStatusBar
        )
    }

    @JvmStatic
    fun toJsonObject(jsonStr: String): JSONObject? {
        // runCatching catches any exception from the constructor; the log records the message and
        // the text length rather than the text itself.
        return jsonStr.runCatching {
            JSONObject(jsonStr)
        }.onFailure {
            LogUtils.e(TAG, "toJsonObject error, msg = ${it.message}, length:${jsonStr.length}")
        }.getOrNull()
    }
}
