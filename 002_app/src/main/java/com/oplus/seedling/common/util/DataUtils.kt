/*
 * Turns a JSON payload into an OptionsBean. parseData expects a top-level object that holds an
 * "options" object. parseOptions takes that options object directly as a string. Both parse the
 * text with toJsonObject and pass the result to parseOptionsBean, which reads each key separately
 * with a fixed fallback, so a missing, null or wrongly typed value does not fail the whole parse.
 * When the options object cannot be obtained at all, the result is OptionsBean.empty().
 * parseTimestamp works apart from the rest and scans the raw text with a regex instead of parsing
 * it, and the object keeps no state besides constants.
 */
package com.oplus.seedling.common.util

import com.oplus.seedling.common.log.SDPLog
import org.json.JSONObject

/**
 * 数据解析工具类
 *
 */
object DataUtils {
    private const val TAG = "DataUtils"

    // 提到常量的key
    private const val KEY_OPTIONS = "options"
    private const val KEY_IS_MILESTONE = "isMilestone"
    private const val KEY_IMPORTANCE = "importance"
    private const val KEY_DATA_SOURCE_PKG_NAME = "dataSourcePkgName"
    private const val KEY_NEED_PANEL = "requestShowPanel"
    private const val KEY_NOTIFICATION_ID_LIST = "notificationIdList"
    private const val KEY_SHOW_HOST_MAP = "showHostMap"
    private const val KEY_PAGE_ID = "pageId"
    private const val KEY_IS_HIDE_STATUS_BAR = "requestHideStatusBar"
    /**
     * Captures an optional minus sign and digits after a quoted timestamp key and a colon,
     * allowing whitespace around the colon; a quoted value such as "timestamp":"12" does not
     * match.
     */
    private const val TIMESTAMP_REGEX = "\"timestamp\"\\s*:\\s*(-?\\d+)"
    private const val KEY_LOCK_SCREEN_SHOW_HOST_MAP = "lockScreenShowHostMap"
    private const val KEY_CANCEL_PANEL_ACTION_CONFIG = "cancelPanelActionConfig"
    private const val KEY_PANEL_ACTION_CONFIG_MAP = "panelActionConfigMap"
    /**
     * The JSON key is remind_type, while the bean property it fills is remindLevel.
     */
    private const val KEY_REMIND_LEVEL = "remind_type"
    private const val KEY_SHOULD_FOCUS = "shouldFocus"
    private const val KEY_EXTENSIBLE_ACTION = "extensibleAction"

    /**
     * 从JSON字符串中提取特定字段的JSON对象
     * @param dataJson 完整的JSON字符串
     * @param key 要提取的字段名
     * @return 字段对应的JSONObject，如果不存在则返回null
     */
    @JvmStatic
    private fun optJsonObject(dataJson: String, key: String): JSONObject? {
        val jsonObject = toJsonObject(dataJson)
        // isNull is true both when the key is absent and when its value is JSON null, so this one
        // check covers both cases.
        if (null == jsonObject || jsonObject.isNull(key)) {
            SDPLog.d(TAG, "has no key, $key")
            return null
        }
        // A value of another type, such as a string that holds JSON text, gives null here without
        // a log line.
        return jsonObject.opt(key) as? JSONObject
    }

    /**
     * 从数据JSON字符串中提取options字段的内容并解析为JSONObject
     * @param data 包含options字段的完整数据JSON字符串
     * @return options字段的JSON对象，如果解析失败则返回null
     */
    @JvmStatic
    private fun getOptionsJsonObject(data: String): JSONObject? {
        return optJsonObject(data, KEY_OPTIONS)
    }

    /**
     * 解析仅获取JSON字符串中的timestamp字段
     * @param data 包含timestamp字段的JSON字符串
     * @return (是否找到, timestamp值)，如果不存在或格式错误则返回(false, 0)
     */
    @JvmStatic
    fun parseTimestamp(data: String): Pair<Boolean, Long> {
        // find returns the first match anywhere in the text, even inside a nested object, so
        // {"a":{"timestamp":-12}} gives (true, -12).
        val timestampRegex = Regex(TIMESTAMP_REGEX)
        val matchResult: MatchResult? = timestampRegex.find(data)
        // toLongOrNull returns null for digits beyond the Long range, so a 20-digit value gives
        // (false, 0).
        val timestamp = matchResult?.groupValues?.get(1)?.toLongOrNull()
        return if (timestamp != null) {
            Pair<Boolean, Long>(true, timestamp)
        } else {
            Pair(false, 0L)
        }
    }

    /**
     * 解析完整的数据JSON字符串为OptionsBean对象
     * @param data 包含options字段的完整数据JSON字符串
     * @return 解析后的OptionsBean对象，解析失败时返回空对象
     */
    @JvmStatic
    fun parseData(data: String): OptionsBean {
        // Malformed JSON, a missing options key and an options value that is not an object all
        // arrive here as null.
        val optionsObject: JSONObject? = getOptionsJsonObject(data)
        if (null == optionsObject) {
            SDPLog.i(
                TAG,
                "parseData fail, because optionsObject is null. data.length:${data.length}"
            )
            return OptionsBean.empty()
        }
        return parseOptionsBean(optionsObject)
    }

    /**
     * 解析JSON字符串为OptionsBean对象
     * @param optionStr 表示选项的JSON字符串
     * @return 解析后的OptionsBean对象，解析失败时返回空对象
     */
    @JvmStatic
    fun parseOptions(optionStr: String): OptionsBean {
        // Here the string itself must be the options object, not a wrapper that holds it.
        val optionsObject: JSONObject? = toJsonObject(optionStr)
        if (null == optionsObject) {
            SDPLog.i(
                TAG,
                "parseOptions fail, because optionsObject is null. optionStr:$optionStr"
            )
            return OptionsBean.empty()
        }
        return parseOptionsBean(optionsObject)
    }

    /**
     * 将options的JSON对象解析为OptionsBean对象
     * @param optionsObject options字段的JSON对象
     * @return 解析后的OptionsBean对象
     */
    @JvmStatic
    private fun parseOptionsBean(optionsObject: JSONObject): OptionsBean {
        // Each scalar below follows one pattern: an absent or null key uses the default, and a
        // value of the wrong type also falls back to it through as?.
        val pageId: String =
            if (!optionsObject.isNull(KEY_PAGE_ID)) {
                optionsObject.opt(KEY_PAGE_ID) as? String ?: ""
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_PAGE_ID, or value is null")
                ""
            }
        val isMilestone: Boolean =
            if (!optionsObject.isNull(KEY_IS_MILESTONE)) {
                // A string such as "true" is not a Boolean, so it gives false.
                optionsObject.opt(KEY_IS_MILESTONE) as? Boolean ?: false
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_IS_MILESTONE, or value is null")
                false
            }
        val importance: Int =
            if (!optionsObject.isNull(KEY_IMPORTANCE)) {
                // org.json keeps an integral number that fits in an int as Int, so 2 is kept,
                // while 2.0 or a number beyond the Int range falls back to 1.
                optionsObject.opt(KEY_IMPORTANCE) as? Int ?: 1
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_IMPORTANCE, or value is null")
                1
            }
        val isHideStatusBar: Boolean =
            if (!optionsObject.isNull(KEY_IS_HIDE_STATUS_BAR)) {
                optionsObject.opt(KEY_IS_HIDE_STATUS_BAR) as? Boolean ?: false
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_IS_HIDE_STATUS_BAR, or value is null")
                false
            }
        val dataSourcePkgName: String =
            if (!optionsObject.isNull(KEY_DATA_SOURCE_PKG_NAME)) {
                optionsObject.opt(KEY_DATA_SOURCE_PKG_NAME) as? String ?: ""
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_DATA_SOURCE_PKG_NAME, or value is null")
                ""
            }

        // These helpers give null (requestShowPanel) or empty collections for a missing key, so a
        // parsed bean carries empty lists and maps where OptionsBean.empty() carries null.
        val needPanel: Boolean? = parseRequestShowPanel(optionsObject)
        val notificationIdList: List<Int>? = parseNotificationIdList(optionsObject)
        val showHostMap: Map<Int, Boolean> = parseShowHostMap(optionsObject)
        val lockScreenShowHostMap: Map<Int, Boolean> = parseLockScreenShowHostMap(optionsObject)
        val cancelPanelActionConfig: Int? =
            if (!optionsObject.isNull(KEY_CANCEL_PANEL_ACTION_CONFIG)) {
                // This is never null after parsing: absence gives -1, while OptionsBean.empty()
                // leaves the property null.
                optionsObject.opt(KEY_CANCEL_PANEL_ACTION_CONFIG) as? Int ?: -1
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_CANCEL_PANEL_ACTION_CONFIG, or value is null")
                -1
            }
        val panelActionConfigMap: Map<Int, Int> = parsePanelActionConfigMap(optionsObject)
        val remindLevel: Int =
            if (!optionsObject.isNull(KEY_REMIND_LEVEL)) {
                optionsObject.opt(KEY_REMIND_LEVEL) as? Int ?: 0
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_REMIND_LEVEL, or value is null")
                0
            }
        val shouldFocus: Boolean =
            if (!optionsObject.isNull(KEY_SHOULD_FOCUS)) {
                optionsObject.opt(KEY_SHOULD_FOCUS) as? Boolean ?: false
            } else {
                SDPLog.d(TAG, "has no key, key:$KEY_SHOULD_FOCUS, or value is null")
                false
            }
        // The helper always returns a map, possibly empty, so this value is never null after
        // parsing.
        val extensibleActionMap: Map<String, Any>? = parseExtensibleActionMap(optionsObject)

        return OptionsBean(
            isMilestone = isMilestone,
            importance = importance,
            isHideStatusBar = isHideStatusBar,
            dataSourcePkgName = dataSourcePkgName,
            requestShowPanel = needPanel,
            notificationIdList = notificationIdList,
            showHostMap = showHostMap,
            lockScreenShowHostMap = lockScreenShowHostMap,
            cancelPanelActionConfig = cancelPanelActionConfig,
            panelActionConfigMap = panelActionConfigMap,
            pageId = pageId,
            remindLevel = remindLevel,
            shouldFocus = shouldFocus,
            extensibleActionMap = extensibleActionMap
        )
    }

    /**
     * 将字符串解析为JSONObject对象
     * @param jsonStr 要解析的JSON字符串
     * @return 解析后的JSONObject对象，解析失败返回null
     */
    @JvmStatic
    fun toJsonObject(jsonStr: String): JSONObject? {
        // runCatching catches every Throwable, so malformed text and a top-level array such as
        // "[1]" both give null after an error log.
        return kotlin.runCatching {
            JSONObject(jsonStr)
        }.onFailure {
            SDPLog.e(TAG, "toJsonObject error, msg = "+it.message)
        }.getOrNull()
    }

    /**
     * 从options中解析是否需要面板能力字段
     * @param optionsObject options字段的JSON对象
     * @return 解析结果，字段为空或解析失败时返回null
     */
    @JvmStatic
    fun parseRequestShowPanel(optionsObject: JSONObject): Boolean? {
        return kotlin.runCatching {
            // An absent key or JSON null takes the logged null path without throwing.
            if (optionsObject.has(KEY_NEED_PANEL) && !optionsObject.isNull(KEY_NEED_PANEL)) {
                // getBoolean throws for a value it cannot read as a boolean, such as 1; onFailure
                // logs the raw value and getOrNull turns the failure into null.
                optionsObject.getBoolean(KEY_NEED_PANEL)
            } else {
                SDPLog.i(TAG, "parseOptions equestShowPanel empty or null nend return null")
                null
            }
        }.onFailure {
            SDPLog.i(
                TAG,
                "parseOptions equestShowPanel fail, because requestShowPanel is ${optionsObject.opt(
                    KEY_NEED_PANEL
                )}"
            )
        }.getOrNull()
    }

    /**
     * 从options中解析通知冲突id列表字段
     * @param optionsObject options字段的JSON对象
     * @return 解析后的通知id列表，没有id时返回空列表
     */
    @JvmStatic
    private fun parseNotificationIdList(optionsObject: JSONObject): List<Int>? {
        // The list must arrive as a JSON string such as "[1,2,3]"; a real JSON array is not a
        // String, so it becomes "" and gives an empty list.
        val arrayValue = if (!optionsObject.isNull(KEY_NOTIFICATION_ID_LIST)) {
            optionsObject.opt(KEY_NOTIFICATION_ID_LIST) as? String ?: ""
        } else {
            SDPLog.d(TAG, "has no key, key:$KEY_NOTIFICATION_ID_LIST, or value is null")
            ""
        }
        //结果值类似这种([1,2,3])，所以除去单边括号后的长度小于等于2，就是表示里面没有id
        if (2 >= arrayValue.length) {
            // This covers "", "[]" and any other value of two characters or fewer; "[5]" has
            // length 3 and yields [5], and "[1, 2,x]" yields [1, 2].
            return emptyList()
        }
        // The first and last characters are stripped without checking that they are brackets. An
        // entry that is not an integer, such as the empty one in "[1,,2]", is skipped.
        return arrayValue.substring(1, arrayValue.length - 1)
            .split(",")
            .mapNotNull { it.trim().toIntOrNull() }
            .toList()
    }

    /**
     * 从options中解析管理胶囊显示容器的开关map字段
     * @param optionsObject options字段的JSON对象
     * @return 解析得到的Map，字段不存在时返回空Map
     */
    @JvmStatic
    private fun parseShowHostMap(optionsObject: JSONObject): Map<Int, Boolean> {
        // Entries whose keys are not integer text, such as "a", or whose values are not booleans
        // are dropped without notice.
        val map = if (!optionsObject.isNull(KEY_SHOW_HOST_MAP)) {
            // A value that is not an object, such as an array, is treated as an empty map.
            optionsObject.opt(KEY_SHOW_HOST_MAP) as? JSONObject ?: JSONObject()
        } else {
            SDPLog.d(TAG, "has no key, key:$KEY_SHOW_HOST_MAP, or value is null")
            JSONObject()
        }
        return buildMap {
            map.keys().forEach { key ->
                val value = map[key] as? Boolean
                if (value != null) {
                    // For example, {"1":true,"2":"false","a":false} yields {1=true}, because "2"
                    // has a string value and "a" is not numeric.
                    key.toIntOrNull()?.let { put(it, value) }
                }
            }
        }
    }

    /**
     * 从options中解析管理胶囊是否在锁屏显示容器的开关map字段
     * @param optionsObject options字段的JSON对象
     * @return 解析得到的Map，字段不存在时返回空Map
     */
    @JvmStatic
    private fun parseLockScreenShowHostMap(optionsObject: JSONObject): Map<Int, Boolean> {
        // Same rules as parseShowHostMap but for the lock screen key, so the two maps are read
        // independently and either one can be empty.
        val map = if (!optionsObject.isNull(KEY_LOCK_SCREEN_SHOW_HOST_MAP)) {
            optionsObject.opt(KEY_LOCK_SCREEN_SHOW_HOST_MAP) as? JSONObject ?: JSONObject()
        } else {
            SDPLog.d(TAG, "has no key, key:$KEY_LOCK_SCREEN_SHOW_HOST_MAP, or value is null")
            JSONObject()
        }
        return buildMap {
            map.keys().forEach { key ->
                val value = map[key] as? Boolean
                if (value != null) {
                    key.toIntOrNull()?.let { put(it, value) }
                }
            }
        }
    }

    /**
     * 从options中解析底部灵动小组件操作按钮显示控制的map字段
     * @param optionsObject options字段的JSON对象
     * @return 解析得到的Map，字段不存在时返回空Map
     */
    @JvmStatic
    private fun parsePanelActionConfigMap(optionsObject: JSONObject): Map<Int, Int> {
        // Each value must be an Int, so 3.0 or "3" is dropped. Keys are converted with toInt and
        // throw if they are not numeric.
        val map = if (!optionsObject.isNull(KEY_PANEL_ACTION_CONFIG_MAP)) {
            optionsObject.opt(KEY_PANEL_ACTION_CONFIG_MAP) as? JSONObject ?: JSONObject()
        } else {
            SDPLog.d(TAG, "has no key, key:$KEY_PANEL_ACTION_CONFIG_MAP, or value is null")
            JSONObject()
        }
        return buildMap {
            map.keys().forEach { key ->
                val value = map[key] as? Int
                if (value != null) {
                    put(key.toInt(), value)
                }
            }
        }
    }

    /**
     * 从options中解析扩展字段map
     * @param optionsObject options字段的JSON对象
     * @return 解析得到的Map，解析失败返回空Map
     */
    @JvmStatic
    private fun parseExtensibleActionMap(optionsObject: JSONObject): Map<String, Any> {
        // Values are copied as the org.json objects they are, so nested objects and arrays stay
        // JSONObject and JSONArray instead of becoming Kotlin maps and lists.
        val json: JSONObject = if (!optionsObject.isNull(KEY_EXTENSIBLE_ACTION)) {
            optionsObject.opt(KEY_EXTENSIBLE_ACTION) as? JSONObject ?: JSONObject()
        } else {
            SDPLog.d(TAG, "has no key, key:${KEY_EXTENSIBLE_ACTION}, or value is null")
            JSONObject()
        }
        SDPLog.d(TAG, "json: $json")
        // Any Throwable while copying discards the partial map and returns an empty one.
        return try {
            buildMap {
                json.keys().forEach { key ->
                    val value = json.get(key)
                    if (value != null) put(key, value)
                }
            }
        }catch (e: Throwable) {
            SDPLog.w(TAG, "change json to map error: $e")
            mapOf()
        }
    }
}
