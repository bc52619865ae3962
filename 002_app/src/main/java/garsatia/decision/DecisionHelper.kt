/*
 * Turns statically recommended service entries into decision `ServiceInfo` objects and filters
 * them by the entrance that sent the request. `filterStaticServiceList` runs
 * `filterStaticServiceListByEntrance`, which keeps an entry only if it supports the entrance and
 * still has at least one card size after `filterSupportSizesByEntrance`; it then logs and reports
 * the service ids that were dropped. `toDecisionServiceInfo` uses the same size filter to fill
 * `supportCardSizes`, copies extras and adds trace contexts and `pageId`, adjusts the parsed card
 * options, and parses the per-size JSON configs. The object keeps no mutable state; the two list
 * helpers near the end only build views for logging.
 */
package garsatia.decision

import android.util.ArrayMap
import com.oplus.seedling.common.log.SDPLog as AppInfo2
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.utils.Constants
import com.oplus.utrace.sdk.UTraceContext
import json.fromJsonString
import org.json.JSONArray
import org.json.JSONObject
import garsatia.app.bean.Entrance
import seedling2.SeedlingOptionsParser
import app.track.ReportManager
import java.util.concurrent.CopyOnWriteArrayList
import com.garsatia.server.content.recommendlist.ServiceInfo as StaticServiceInfo

object DecisionHelper {
    private const val TAG = "DecisionUtils"
    /**
     * Key under which `parentExtra` receives a JSON array string of service ids dropped because
     * they do not support the entrance.
     */
    private const val KEY_FILTER_ENTRANCE = "inValidEntrance"
    /**
     * Key under which `parentExtra` receives a JSON array string of service ids dropped because no
     * card size is left for the entrance.
     */
    private const val KEY_FILTER_SIZE = "inValidSize"

    /**
     * 将[StaticServiceInfo]转化为[ServiceInfo]
     *  @param parentCtx 上报参数，上游带下来的上下文
     *  @param sdkRequestEntrance 由哪个SDK发起的请求
     */
    @JvmStatic
    fun StaticServiceInfo.toDecisionServiceInfo(
        sdkRequestEntrance: Int,
        parentCtx: UTraceContext? = null,
        reportErrorRawFun: ((Int, String) -> Unit)? = null,
    ): ServiceInfo {
        // 按入口过滤出可展示的尺寸
        val supportCardSizes =
            filterSupportSizesByEntrance(Entrance.findByType(sdkRequestEntrance), this, reportErrorRawFun)
        // Passes the entrance-filtered sizes in place of the static `supportCardSizes`. If the
        // filter returns an empty list, the `ServiceInfo` is still built, just with no sizes; the
        // error only goes to `reportErrorRawFun`.
        return toDecisionServiceInfo(supportCardSizes, sdkRequestEntrance, parentCtx)
    }

    /**
     * @param localSizes 传入[ServiceInfo]的卡片尺寸
     */
    @JvmStatic
    fun StaticServiceInfo.toDecisionServiceInfo(
        localSizes: List<Int> = supportCardSizes,
        sdkRequestEntrance: Int,
        parentCtx: UTraceContext? = null,
    ): ServiceInfo {
        val pre = "toDecisionServiceInfo, serviceId:$serviceId"
        // Read from the static entry before the `apply` block below, and stored even when it is
        // null.
        val uTraceContext = utraceContext
        // 复制原有的extras
        val newExtras = ArrayMap<String, Any?>().apply {
            // Entries are copied into a new map, so the puts below never touch the static entry's
            // own extras map. The values themselves are shared, not deep-copied.
            extras?.let {
                putAll(it)
            }
            // 保存下静态化上一步上游传递的uTrace上下文
            put("uTraceIntentContext", uTraceContext)
            // 保存下二段起的父上下文
            if (parentCtx != null) {
                AppInfo2.debug(TAG, "$pre,parentCtx:$parentCtx")
                // This key is present only when a parent context was passed, so readers of extras
                // must handle its absence.
                put("SecondTermTraceContext", parentCtx)
            }
        }
        // 解析 seedlingCardOptions
        var newOptions: NewSeedlingCardOptions? = null
        // Any exception from parsing or the remind handling below is logged at the warning level
        // and swallowed. In that case `newOptions` may be null or only partly adjusted, and the
        // `ServiceInfo` is still returned.
        runCatching {
            val optionsString = seedlingCardOptions
            if (optionsString != null) {
                newOptions = SeedlingOptionsParser.parseOptions(optionsString, sdkRequestEntrance)
                // Falls back to an empty string when parsing gives null options or a null
                // `pageId`. The `pageId` key is only added when the options string itself is
                // non-null.
                val pageId = newOptions?.pageId ?: ""

                // 将pageId挂载extras上
                newExtras["pageId"] = pageId
                AppInfo2.verbose(TAG, "$pre,pageId:$pageId,extras after put pageId")

                // 实况卡且云端不支持强提醒时，将remindLevel重置为0
                if (seedlingType == 1) {
                    var remindLevel = newOptions?.remindLevel ?: 0
                    AppInfo2.debug(
                        TAG,
                        "$pre,remindLevel:$remindLevel,cloudRemindSwitch:$cloudRemindSwitch"
                    )

                    // Only a `cloudRemindSwitch` value of 2 keeps a non-zero remind level. For
                    // example, `remindLevel` 3 with switch 1 becomes 0, while `remindLevel` 3 with
                    // switch 2 stays 3.
                    val isSupportStrongRemind = cloudRemindSwitch == 2
                    AppInfo2.verbose(
                        TAG,
                        "$pre,remindLevel:${remindLevel},," +
                                "cloudRemindSwitch:$cloudRemindSwitch ,isSupportStrongRemind = $isSupportStrongRemind"
                    )
                    if (!isSupportStrongRemind && remindLevel != 0) {
                        AppInfo2.debug(TAG, "remindLevel after handle = 0")
                        // Changes the parsed options object in place, and that same object is
                        // handed to the `ServiceInfo` below.
                        newOptions?.remindLevel = 0
                    }
                } else {
                    AppInfo2.verbose(TAG, "$pre,seedlingType is not live")
                }
            }
        }.onFailure {
            AppInfo2.warn(TAG, "$pre,  seedlingCardOptions field error ${it.message}")
        }

        // Each JSON string value becomes a `DecisionCardConfig` under the same size key. This loop
        // is outside `runCatching`, so an exception thrown by `fromJsonString` reaches the caller.
        val cardSizeToDecisionCardConfig: MutableMap<Int, DecisionCardConfig> =
            mutableMapOf<Int, DecisionCardConfig>().apply {
                // 解析SizeToCardConfig为DecisionCardConfig
                sizeToCardConfig.forEach { entry ->
                    put(entry.key, entry.value.fromJsonString(DecisionCardConfig::class.java))
                }
            }
        AppInfo2.debug(
            TAG,
            "$pre, sizeToCardType=$sizeToCardType, isSupportMultiInstance=$isSupportMultiInstance," +
                    " sizeToCardConfig=$sizeToCardConfig, originNeedToWaitCardData = $needToWaitCardData" +
                    ",sizeToDecisionCardConfig=${cardSizeToDecisionCardConfig}"
        )
        // `supportCardSizes` takes `localSizes`, not the static list. `dataSourceId` comes from
        // `serviceInstanceId`. The raw `sizeToCardConfig` strings are kept alongside the parsed
        // map.
        return ServiceInfo(
            serviceId = serviceId,
            serviceType = serviceType,
            supportCardSizes = localSizes,
            score = score,
            supportEntrance = supportEntrance,
            initData = initData,
            timeStamp = timeStamp,
            versionCode = versionCode,
            paramsSendToSeedling = isParamsSendToSeedling,
            cannotFenroLia = cannotFenroLia,
            forceRebuild = forceRebuild,
            serviceCategory = serviceCategory,
            channelType = channelType,
            intentCategory = intentCategory,
            guaranteedCard = isGuaranteedCard,
            seedlingType = seedlingType,
            subdomain = subdomain,
            extras = newExtras,
            intentId = intentId,
            policy = policy,
            instanceId = instanceId,
            seedlingCardOptions = newOptions,
            hostPackageName = hostPackage,
            sizeToCardType = sizeToCardType,
            cloudRemindSwitch = cloudRemindSwitch,
            groupPriority = groupPriority,
            sizeToCardConfig = sizeToCardConfig,
            cardSizeToDecisionConfig = cardSizeToDecisionCardConfig,
            isSupportMultiInstance = isSupportMultiInstance,
            dataSourceId = serviceInstanceId,
            needToWaitCardData = needToWaitCardData,
            sceneId = sceneId,
            serviceLevel = serviceLevel,
            isSceneFocus = isSceneFocus,
            intentPosition = intentPosition,
            updateTime = updateTime,
            switchType = switchType,
            brandCode = brandCode,
        )
    }

    /**
     * 过滤静态化的数据
     *
     * serviceList过滤：本地没有支持，支持展现的Size过滤：静态化可能会有多个尺寸，但是需要展现的尺寸没有，也要过滤
     */
    @JvmStatic
    fun filterStaticServiceList(
        sdkRequestEntrance: Int,
        recommendList: CopyOnWriteArrayList<StaticServiceInfo>,
        observersCount: Int?,
        parentExtra: JSONObject? = null
    ): List<StaticServiceInfo> {
        // Used only in log messages.
        val entrance = Entrance.findByType(sdkRequestEntrance)

        // Ids are captured before filtering so the dropped set can be found by subtraction. For
        // example, [a, b, c] before and [a, c] after gives {b}; `subtract` also collapses
        // duplicate ids.
        val serviceIdsBeforeFilter = getServiceIds(recommendList)
        val finallyList: List<StaticServiceInfo> =
            filterStaticServiceListByEntrance(recommendList, sdkRequestEntrance, parentExtra)
        val serviceIds = getServiceIds(finallyList)
        val filterOutServiceIds: Set<String> = serviceIdsBeforeFilter.subtract(serviceIds.toSet())
        // Concatenates `cardSizeListDesc` of the kept entries with no separator; the result goes
        // into the report below.
        val cardSizeListDescBuilder = StringBuilder().apply {
            finallyList.forEachIndexed { index, staticServiceInfo ->
                append(staticServiceInfo.cardSizeListDesc)
                val serviceInfoMessage = staticServiceInfo.infoMsg()
                AppInfo2.debug(
                    TAG,
                    "filterStaticServiceList entrance:$entrance, receive from static sdk after filter, index:$index, Info:$serviceInfoMessage"
                )
            }
        }
        // The summary is logged only when an observer count is given.
        observersCount?.let {
            AppInfo2.info(
                TAG, "filterStaticServiceList observers count = $it, entrance:$entrance, " +
                        "after filter finally to entrance list size = ${finallyList.size}, serviceIds:$serviceIds, " +
                        "serviceIdsBeforeFilter size:${serviceIdsBeforeFilter.size}, serviceIds:$serviceIdsBeforeFilter, " +
                        "filtered serviceIds:$filterOutServiceIds"
            )
        }
        // Reports the kept size descriptions and the dropped ids for this entrance on every call,
        // even when nothing was dropped.
        ReportManager.getInstance().forEntrance(sdkRequestEntrance)
            .reportFilteredServices(2, cardSizeListDescBuilder.toString(), filterOutServiceIds.toList())
        return finallyList
    }

    /**
     * 按入口过滤静态化的数据
     */
    @JvmStatic
    fun filterStaticServiceListByEntrance(
        originalList: List<StaticServiceInfo>,
        sdkRequestEntrance: Int,
        parentExtra: JSONObject? = null
    ): List<StaticServiceInfo> {
        // The two id lists are allocated only when there is a `parentExtra` to write them into.
        val hasParentExtra = parentExtra != null
        val notSupportEntranceList = if (hasParentExtra) ArrayList<String>() else null
        val notSupportSizeList = if (hasParentExtra) ArrayList<String>() else null
        val entrance = Entrance.findByType(sdkRequestEntrance)
        val finallyList = mutableListOf<StaticServiceInfo>()
        originalList.forEach {
            val isSupportedEntrance = isSupportEntrance(it, sdkRequestEntrance)
            // The size check runs even when the entrance is unsupported, so one service id can
            // appear in both id lists. No error callback is passed here, so size failures are only
            // logged.
            val isContainValidSize = isContainValidSize(it, Entrance.findByType(sdkRequestEntrance))
            val isSupportedByEntrance = isSupportedEntrance && isContainValidSize
            if (!isSupportedByEntrance) {
                AppInfo2.info(
                    TAG, "getFilterList, entrance:$entrance " +
                            "isSupported:$isSupportedEntrance, isContainValidSize:$isContainValidSize" +
                            " info:${it.infoMsg()}"
                )
                if (hasParentExtra) {
                    if (!isSupportedEntrance) {
                        notSupportEntranceList?.add(it.serviceId)
                    }
                    if (!isContainValidSize) {
                        notSupportSizeList?.add(it.serviceId)
                    }
                }
            }
            if (isSupportedByEntrance) {
                finallyList.add(it)
            }
        }
        // A key is written only when its list is non-empty. `JSONObject.put` replaces any earlier
        // value under that key. For example, ids s1 and s2 are stored as the string `["s1","s2"]`.
        if (hasParentExtra) {
            notSupportEntranceList?.takeIf { it.isNotEmpty() }?.let {
                parentExtra?.put(KEY_FILTER_ENTRANCE, JSONArray(it).toString())
            }
            notSupportSizeList?.takeIf { it.isNotEmpty() }?.let {
                parentExtra?.put(KEY_FILTER_SIZE, JSONArray(it).toString())
            }
        }
        return finallyList
    }

    /**
     * 本地支持的入口筛选出支持渲染的尺寸
     * 对于CarLauncher，需要基于useTemplate字段再筛选一遍
     */
    @JvmStatic
    private fun filterSupportSizesByEntrance(
        entrance: Entrance,
        staticServiceInfo: StaticServiceInfo,
        reportErrorRawFun: ((Int, String) -> Unit)? = null
    ): List<Int> {
        // Chooses the allowed sizes by entrance type; `filter` keeps the static list's order. For
        // example, type 8 with static sizes [2, 7, 9] gives [7, 9], and type 32768 with [1, 3]
        // gives [1].
        val supportSizes = when (entrance.entranceType) {
            1, 2, 8192, 16384, 65536, 131072 -> {
                staticServiceInfo.supportCardSizes.filter {
                    Constants.Size.SIZE_TO_STANDARD.containsKey(it)
                }
            }

            4, 256, 512 -> {
                staticServiceInfo.supportCardSizes.filter {
                    it == 8
                }
            }

            8 -> {
                staticServiceInfo.supportCardSizes.filter {
                    it == 7 || it == 9 || it == 8
                }
            }

            16, 64 -> {
                staticServiceInfo.supportCardSizes.filter {
                    it == 8 || it == 9
                }
            }

            128, 2048 -> {
                staticServiceInfo.supportCardSizes.filter {
                    Constants.Size.SIZE_TO_LITE.containsKey(it)
                }
            }

            4096 -> {
                // This path does not receive `reportErrorRawFun`, so an empty result from it is
                // reported only by the empty check below.
                getSupportCardSizesForCarLauncher(staticServiceInfo)
            }

            32768 -> {
                staticServiceInfo.supportCardSizes.filter {
                    it == 1 || it == 2
                }
            }

            1073741824 -> {
                staticServiceInfo.supportCardSizes.filter {
                    Constants.Size.ALL_VALID_SIZE_MAP.containsKey(it)
                }
            }

            else -> {
                AppInfo2.error(
                    "Entrance",
                    "getSupportCardSizesFromService error, entrance:$entrance is invalid"
                )
                reportErrorRawFun?.invoke(9220142, "entrance:$entrance is invalid")
                emptyList()
            }
        }
        // An empty result is still returned after reporting; `isContainValidSize` treats it as
        // invalid, and `toDecisionServiceInfo` keeps it as the size list.
        if (supportSizes.isEmpty()) {
            reportErrorRawFun?.invoke(9220143, "entrance:$entrance supportSizes is empty")
            AppInfo2.error(
                "Entrance",
                "getSupportCardSizesFromService error, entrance:$entrance, supportSizes is empty"
            )
        }
        AppInfo2.info(
            "Entrance",
            "getSupportCardSizesFromService entrance:$entrance, static origin supportCardSizes:${staticServiceInfo.supportCardSizes}, after filter, supportCardSizes:$supportSizes"
        )
        return supportSizes
    }

    /**
     * 获取敏感的服务卡信息
     */
    @JvmStatic
    fun getSensitiveMessageOfServiceList(newList: List<StaticServiceInfo>): String {
        // Maps service id to `initData`; if ids repeat, `associate` keeps the last entry. The two
        // parts are appended with no separator, and an empty input list yields an empty string.
        val sb = StringBuilder()
        newList.associate { staticServiceInfo ->
            staticServiceInfo.serviceId to staticServiceInfo.initData
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            sb.append("initDataMap:$it")
        }

        // Same pairing for extras; a null extras map shows as null in the text.
        newList.associate { staticServiceInfo ->
            staticServiceInfo.serviceId to staticServiceInfo.extras
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            sb.append("extrasMap:$it")
        }
        return sb.toString()
    }

    /**
     * 获取简化的服务卡信息，将initData和extras 替换成长度
     */
    @JvmStatic
    fun getSimplifyServiceList(newList: List<StaticServiceInfo>): List<StaticServiceInfo> =
        buildList {
            newList.forEach {
                // `initData` is replaced by its length as a string, with null becoming "0". For
                // example, "abcde" becomes "5".
                val initDataLength = (it.initData?.length ?: 0).toString()
                if (it.extras != null) {
                    val map = ArrayMap<String, Any?>()
                    // Each extras value becomes the length of its string form, and a null value
                    // counts as "0", giving 1. For example, 12345 becomes 5. The new map holds Int
                    // values, and `copy` leaves all other fields shared with the original entry.
                    it.extras?.forEach { entry ->
                        map[entry.key] = (entry.value ?: 0).toString().length
                    }
                    add(
                        it.copy(
                            initData = initDataLength,
                            extras = map
                        )
                    )
                } else {
                    add(
                        it.copy(
                            initData = initDataLength
                        )
                    )
                }
            }
        }


    /**
     * CarLauncher场景，根据useTemplate过滤查询到的尺寸
     */
    @JvmStatic
    fun getSupportCardSizesForCarLauncher(serviceInfo: StaticServiceInfo): List<Int> {
        AppInfo2.info(
            "Entrance",
            "getSupportCardSizesForCarLauncher, serviceId:${serviceInfo.serviceId}, useTemplate:${serviceInfo.useTemplate}, static origin supportCardSizes:${serviceInfo.supportCardSizes}"
        )
        // `useTemplate` 1 keeps only size 2, and 2 keeps only size 9; any other value gives an
        // empty list. For example, sizes [2, 9] with `useTemplate` 2 give [9].
        val supportSizes = when (serviceInfo.useTemplate) {
            1 -> {
                serviceInfo.supportCardSizes.filter {
                    it == 2
                }
            }

            2 -> {
                serviceInfo.supportCardSizes.filter {
                    it == 9
                }
            }

            else -> {
                AppInfo2.error(
                    "Entrance",
                    "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
                )
                emptyList()
            }
        }
        // For an unknown `useTemplate`, the error is logged twice: once in the `else` branch and
        // once here.
        if (supportSizes.isEmpty()) {
            AppInfo2.error(
                "Entrance",
                "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
            )
        }
        AppInfo2.info(
            "Entrance",
            "getSupportCardSizesForCarLauncher, after filter, supportCardSizes:$supportSizes"
        )
        return supportSizes
    }

    /**
     * 本地支持的入口筛选出支持渲染尺寸，判断是否还有可展示的尺寸
     */
    @JvmStatic
    fun isContainValidSize(entity: StaticServiceInfo, entrance: Entrance): Boolean {
        // Runs the full size filter without an error callback, so failures found through this
        // check are only logged.
        return filterSupportSizesByEntrance(entrance, entity).isNotEmpty()
    }

    @JvmStatic
    private fun isSupportEntrance(info: StaticServiceInfo, entrance: Int): Boolean {
        // Entrances 1 and 2 are treated as interchangeable, and so are 16 and 64. For example, a
        // service that supports only 2 passes a request from entrance 1. Every other entrance must
        // match exactly.
        return when (entrance) {
            1, 2 -> {
                info.isSupportEntrance(1) || info.isSupportEntrance(2)
            }

            16, 64 -> {
                info.isSupportEntrance(16) || info.isSupportEntrance(64)
            }

            else -> info.isSupportEntrance(entrance)
        }
    }

    /**
     * Keeps list order and duplicates; `filterStaticServiceList` relies on this to compare ids
     * before and after filtering.
     */
    fun getServiceIds(list: List<StaticServiceInfo>): List<String> =
        list.map {
            it.serviceId
        }

}
