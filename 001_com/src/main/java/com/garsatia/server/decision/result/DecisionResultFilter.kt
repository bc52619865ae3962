/*
 * Rewrites SQL selection strings with their argument arrays, and post-filters query result lists,
 * for decision data queries. Entrance filtering goes through buildEntranceSelection, which uses
 * buildEntranceClause and buildEntranceArgs. applyCloseEntranceFilter then prunes closed
 * entrances, and applyInstantFilter appends a cardType condition. The Pair-returning methods hand
 * back a new selection and args rather than running a query. The list helpers reach into rows only
 * through accessor lambdas, so they work with any row type. The only instance state is the log
 * tag; the system-mode check lives in the companion and reads device settings directly.
 */
package com.garsatia.server.decision.result

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.window.embedding.EventIdErrorSupplier
import context.AppContextHolder
import com.garsatia.server.common.utils.ChildrenModeLogFunction
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.OpBreathLogFunction
import com.garsatia.server.common.utils.SuperPowerSaveLogFunction
import com.garsatia.server.decision.observer.AccessControlObserver
import com.garsatia.server.decision.switchs.EntranceDecisionHelper
import com.garsatia.server.repository.util.getSupportedCardIds
import androidx.core.content.ContextCompat as SystemServiceCompat
import org.json.JSONObject
import app.prefs.SharedPrefs

/**
 * Each instance carries only the tag it writes to LogUtils2, so instances for different callers
 * differ only in their log output.
 */
class DecisionResultFilter(@JvmField val tag: String) {

    /**
     * 没有selection且参数中没有入口值时，按callingPackage自动补充入口条件
     */
    fun buildEntranceSelection(selection: String?, selectionArgs: Array<String>?, callingPackage : String?): Pair<String?, Array<String>?> {
        // An entrance counts as present only if some argument is exactly "1" or "2"; "12" or " 1"
        // do not match, and null args count as no entrance.
        var hasEntrance = selectionArgs?.let { it.contains("1") || it.contains("2") } ?: false
        LogUtils2.info(tag, "selection:$selection")
        var finalSelection = selection
        var finalSelectionArgs = selectionArgs

        // An explicit selection always wins: even without entrance args, a non-null selection is
        // returned untouched, as is any selection from other or null callers.
        if (!hasEntrance && selection == null) {
            // 根据callingPackage自动添加进入的动作
            // 只有assistantscreen和launcher调用的时候会补充entrance
            if (callingPackage == "com.coloros.assistantscreen" || callingPackage == "com.android.launcher") {
                // Only one of the two packages can match, so the set ends up holding exactly one
                // value.
                val entranceValues = mutableSetOf<Int>()

                if (callingPackage == "com.coloros.assistantscreen") {
                    entranceValues.add(1)
                }
                if (callingPackage == "com.android.launcher") {
                    entranceValues.add(2)
                }

                // 构建SQLite查询条件
                finalSelection = buildEntranceClause(entranceValues)
                finalSelectionArgs = buildEntranceArgs(entranceValues)
            }
        }

        return Pair(finalSelection, finalSelectionArgs)
    }

    /**
     * 瞬时类型过滤：
     * - 仅当开关 decision_provider_enable_filter_instant=true  且 无有效网络
     * - 仅保留 serviceId 包含在白名单中的“瞬时”数据（cardType==1）
     * - 非瞬时（cardType!=1）的数据不过滤
     */
    fun applyInstantFilter(context: Context?, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        val prefs = SharedPrefs.getPrefs()
        // The && short-circuits, so the network is checked only when the pref is true; a null
        // prefs object leaves the filter off.
        val enableInstantFilter = prefs?.getBoolean(
            "decision_provider_enable_filter_instant",
            false
        ) == true && !hasValidInternet(context)

        // Example: "s1, ,s2" splits, trims and drops blanks to [s1, s2]; a missing value gives an
        // empty list.
        val whiteList = SharedPrefs.getString("decision_provider_filter_instant_white_list")
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() && it.isNotBlank() }
            .orEmpty()

        val hasWhiteList = whiteList.isNotEmpty()

        var newSelection = selection
        // Without a whitelist the args are never extended, so this copy is what is returned unless
        // the whitelist branch replaces it.
        var newArgs = selectionArgs?.copyOf()

        if (enableInstantFilter && hasWhiteList) {
            LogUtils2.info(tag, "Enabled filter and has whitelist")
            // cardType!=1 或 serviceId in (白名单)
            val placeholders = whiteList.joinToString(",") { "?" }
            val instantClause = "((cardType != 1) or " +
                    "(serviceId IN ($placeholders))" + ")"
            val base = selection
            newSelection = buildString {
                if (base != null) append("($base) and ")
                append(instantClause)
            }
            // 参数只需要追加白名单参数
            val baseArgs = mutableListOf<String>().apply {
                selectionArgs?.let { addAll(it) }
            }
            // Whitelist values are appended after the caller's args because their placeholders
            // come last in the combined selection, giving ["x", "s1", "s2"] in the example.
            baseArgs.addAll(whiteList)
            newArgs = baseArgs.toTypedArray()
        } else if (enableInstantFilter) {
            LogUtils2.info(tag, "Enabled filter and has NO whitelist")
            // 无白名单时，直接排除所有瞬时数据（cardType==1）
            val instantClause = "(cardType != 1)"
            val base = selection
            newSelection = buildString {
                if (base != null) append("($base) and ")
                append(instantClause)
            }
        } else {
            LogUtils2.info(tag, "Disabled filter")
        }
        return Pair(newSelection, newArgs)
    }

    /**
     * 针对多实例卡片去重：每个serviceId只保留createTime最大的一条记录，并将其serviceInstanceId置空
     */
    fun <T> filterMultiInstanceByEntry(
        list: List<T>,
        callingPackage: String?,
        getServiceId: (T) -> String,
        getServiceInstanceId: (T) -> String,
        setServiceInstanceId: (T, String) -> Unit,
        getCreateTime: (T) -> Long
    ): ArrayList<T> {
        val dataList1 = ArrayList<T>()
        // groupBy keeps first-appearance order of serviceIds and never yields an empty group, so
        // records[0] below always exists.
        val serviceIdMap = list.groupBy { getServiceId(it) }
        serviceIdMap.forEach { entry ->
            val records = entry.value
            // Single records are kept too, but their serviceInstanceId is also passed as "" to the
            // setter, so every output row has it cleared.
            if (records.size <= 1) {
                // 只有一个，直接加入
                LogUtils2.debug(tag) {
                    "[filterMultiInstanceByEntry] callingPackage:$callingPackage has remain single record serviceInstanceId:${getServiceInstanceId(
                        records[0]
                    )} reset serviceInstanceId empty"
                }

                setServiceInstanceId(records[0], "")
                dataList1.addAll(records)
                return@forEach
            }
            // 取createTime最大的
            val lastRecord = records.maxByOrNull { getCreateTime(it) }
            if (lastRecord != null) {
                // 只保留最新的一条记录，并将其serviceInstanceId置空
                LogUtils2.info(tag, "[filterMultiInstanceByEntry] callingPackage:$callingPackage serviceId:${getServiceId(lastRecord)} has ${records.size} records, remain last time:${getCreateTime(lastRecord)} serviceInstanceId:${getServiceInstanceId(lastRecord)} reset serviceInstanceId empty")
                setServiceInstanceId(lastRecord, "")
                dataList1.add(lastRecord)
            }
        }
        return dataList1
    }

    /**
     * Example: {1, 2} gives "support_entry & ? = 1 or support_entry & ? = 2 or support_entry = 0";
     * a null or empty set returns null.
     */
    fun buildEntranceClause(entryValue: Set<Int>?): String? {
        if (entryValue.isNullOrEmpty()) {
            LogUtils2.info(tag, "entrances is empty,selection return null")
            return null
        }
        var path = ""
        for (entry in entryValue) {
            path = path + "support_entry & ? = $entry" + " or "
        }
        // support_entry为0的记录同样返回
        path = "${path}support_entry = 0"
        return path
    }

    fun buildEntranceArgs(entryValue: Set<Int>?): Array<String>? {
        if (entryValue.isNullOrEmpty()) {
            LogUtils2.info(tag, "entrances is empty,selectionArgs return null")
            return null
        }
        // This iterates the same set in the same order as buildEntranceClause, so each "?" lines
        // up with its value.
        return entryValue.map { it.toString() }.toTypedArray()
    }


    fun applyCloseEntranceFilter(selection: String, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        var newSelection = selection
        var finalSelectionArgs = selectionArgs
        //关闭进入逻辑，进入模块关闭场景
        LogUtils2.info(
            tag,
            "close entrance:${EntranceDecisionHelper.getCloseEntrance()}"
        )
        // With all entrances open, or with no args, the selection and args come back as given.
        if (!EntranceDecisionHelper.isAllEntranceOpen() && finalSelectionArgs != null) {
            val sb = mutableListOf<String>()
            finalSelectionArgs.forEach {
                // A non-numeric argument gives null and is dropped. Example: closeEntrance 2 with
                // args ["1","2"] keeps "1" because 1 and 2 is 0, and drops "2" because 2 and 2 is
                // 2.
                val entrance = it.toIntOrNull()
                // Kotlin's "and" here is bitwise on Int; an entrance is kept only when none of its
                // bits are set in closeEntrance; read it carefully before editing.
                val isValid = entrance != null && (EntranceDecisionHelper.getCloseEntrance() and entrance) == 0
                if (isValid) {
                    // For each kept entrance, any "support_entry & ? >= N or " fragment carrying
                    // that number is cut out of the selection text.
                    newSelection = newSelection.replace("support_entry & ? >= $entrance or ", "")
                    LogUtils2.info(tag, "select change to:$newSelection")
                }
                if (isValid) {
                    sb.add(it)
                }
            }
            finalSelectionArgs = sb.toTypedArray()
        }
        return Pair(newSelection, finalSelectionArgs)
    }

    fun <T> filterByHideList(
        result: List<T>,
        getHostPackage: (T) -> String
    ): List<T> {
        LogUtils2.debug(tag) { "filterByHideList" }
        val observer = AccessControlObserver.getInstance()
        // While the observer is inactive, the input list is returned as is; otherwise a new list
        // without hidden host packages is built.
        if (!observer.isActive()) return result
        val hidePackages = observer.serviceIds
        LogUtils2.warn(tag, "hideFilter package:$hidePackages is hide")
        return result.filter { item ->
            getHostPackage(item) !in hidePackages
        }
    }

    /**
     * true if exists a valid internet
     */
    fun hasValidInternet(context: Context?): Boolean {
        // Any missing piece (null context, manager, active network or capabilities) returns false
        // early, before the timing log.
        if (context == null) return false
        val startTimeInMs = System.currentTimeMillis()
        val connectivityManager: ConnectivityManager? =
            SystemServiceCompat.getSystemService(
                context,
                ConnectivityManager::class.java
            )
        if (connectivityManager == null) return false
        val activeNetwork: Network? = connectivityManager.activeNetwork
        if (activeNetwork == null) return false
        val capabilities: NetworkCapabilities? =
            connectivityManager.getNetworkCapabilities(activeNetwork)
        if (capabilities == null) return false
        val hasJustNetwork: Boolean = capabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        )
        val hasValidNetwork: Boolean = capabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED
        )
        // Both are required: INTERNET means the network claims internet access, VALIDATED means
        // the system confirmed it, so a captive portal typically fails here.
        val hasNetwork = hasJustNetwork && hasValidNetwork
        val endTimeInMs = System.currentTimeMillis()
        LogUtils2.info(
            tag,
            "Check network start at $startTimeInMs and end at $endTimeInMs and cost ${endTimeInMs - startTimeInMs}ms"
        )
        return hasNetwork
    }

    fun <T> clearPreloadExtraInfo(
        result: List<T>,
        pkgName: String?,
        getServiceId: (T) -> String,
        getSgExtraInfo: (T) -> String?,
        setSgExtraInfo: (T, String) -> Unit
    ) {
        // Launcher, assistant screen and null or empty package names are skipped entirely; only
        // other callers have preload turned off.
        if (!pkgName.isNullOrEmpty() && pkgName != "com.android.launcher" && pkgName != "com.coloros.assistantscreen") {
            LogUtils2.info(tag, "set result not support preload, pkgName: $pkgName")

            val result1 = result.filter {
                val serviceId = getServiceId(it)
                // getSupportedCardIds is called again for each item; blank serviceIds and a null
                // id list both exclude the item.
                if (serviceId.isBlank()) false else getSupportedCardIds()?.contains(serviceId) == true
            }

            result1.forEach { item ->
                val extraInfoJson = getSgExtraInfo(item)
                // This local result shadows the parameter. Null or empty extra info yields a
                // successful null, which later becomes "".
                val result = kotlin.runCatching { extraInfoJson?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) } }
                // On a parse failure the original string is written back unchanged. On success,
                // for example {"a":1} becomes {"a":1,"preload":false}.
                val newExtraInfo = if (result.isFailure) {
                    EventIdErrorSupplier.logDebug("getExtraInfo error:", result.exceptionOrNull()?.message, "ParseExtraInfoUtil")
                    extraInfoJson
                } else {
                    result.getOrNull()?.let { extraInfo ->
                        extraInfo.put("preload", false)
                        extraInfo.toString()
                    } ?: ""
                }
                setSgExtraInfo(item, newExtraInfo ?: "")
            }
        }
    }

    companion object {

        /**
         * 检测是否有任意系统模式开启
         */
        @JvmStatic
        fun isAnySystemModeOn(): Boolean {
            val ctx = AppContextHolder.instance.get()
            var isAnySystemModeOn = false

            val superPowerSaveValue = Settings.System.getInt(
                ctx.contentResolver,
                "super_powersave_launcher_enter",
                0
            )
            LogUtils2.debug("SystemModeUtil", SuperPowerSaveLogFunction(superPowerSaveValue))

            // The checks run in order and stop at the first value of 1: super power save (System),
            // then children mode (Global), then breath mode (Secure); a missing setting counts as
            // 0.
            isAnySystemModeOn = if (superPowerSaveValue == 1) {
                true
            } else {
                val childrenModeValue = Settings.Global.getInt(
                    ctx.contentResolver,
                    "children_mode_on",
                    0
                )
                LogUtils2.debug("SystemModeUtil", ChildrenModeLogFunction(childrenModeValue))
                if (childrenModeValue == 1) {
                    true
                } else {
                    val breathModeValue = Settings.Secure.getInt(
                        ctx.contentResolver,
                        "op_breath_mode_status",
                        0
                    )
                    LogUtils2.debug("SystemModeUtil", OpBreathLogFunction(breathModeValue))
                    breathModeValue == 1
                }
            }
            return isAnySystemModeOn
        }
    }
}
