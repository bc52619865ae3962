/*
 * Builds the preset card list for a new phone. It reads a bundled JSON list of ServiceInfo, then
 * updates or drops a suggestion card depending on whether a card path can be read. When the OS
 * version is below 37 or the build is not export, filterAndModifyCardsByDeviceStatus picks either
 * the OS version card or the weather card, using isNeedSendOSVersionCard, hasBeenUpdateColorOS and
 * buildOsCardOptions. Export builds on version 37 or higher instead adjust one more suggestion
 * card and skip that choice. Every card that remains gets the same timestamp before return, and
 * pads or an empty or unreadable asset give an empty list.
 */
package com.garsatia.server.content.decision

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.DeviceBrandUtils
import com.oplus.shortcuts.common.utils.GsonTool as GsonUtil
import com.garsatia.server.content.utils.OSUtils
import com.garsatia.server.common.utils.SharedPrefsUtils as PreferenceUtils
import com.garsatia.server.content.utils.SystemPropertyUtils
import com.garsatia.server.content.utils.TraceLogger
import kotlinx.coroutines.CoroutineScope
import app.card.Logger2 as Logger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.util.HashMap

private const val TAG = "SendNewPhoneSceneHelper"

/**
 * Invoked as a suspend function value; the returned list is the final card set, and it is empty on
 * a pad or when the asset yields no entries.
 */
internal class SceneDecisionCenterFetchPresetCardWithTimeoutClosure2 : suspend (CoroutineScope) -> List<ServiceInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<ServiceInfo> {
        val context = StaticSdk.contextProvider.context()
        // 获取 过滤前的 提供磨底卡的应用的ServiceInfo 集合
        Logger.info(TAG, "obtainNewPhoneSceneDecisionData: ---->")
        // Pads are rejected before any asset is read, so they always get an empty list.
        if (SystemPropertyUtils.isPad()) {
            Logger.error(TAG, "obtainNewPhoneSceneDecisionData: device is pad")
            return emptyList()
        }
        Logger.verbose(TAG, "loadLocalGuaranteedServiceInfoList: ---->")
        // 获取过滤前的 服务卡片集合
        var localGuaranteedSceneResultList: MutableList<ServiceInfo> = mutableListOf()
        // The asset depends on two switches: non-export builds read one shared file, while export
        // builds pick one of two files by whether the lowercased OS name contains the first brand
        // string.
        try {
            // 获取assets管理器
            val assetsManager = context.assets
            // 打开json文件流
            val inputStream: InputStream = if (StaticSdk.isExport) {
                // 出海版
                val osName = OSUtils.getOsName().lowercase()
                if (osName.contains("oppo")) {
                    assetsManager.open("local_export_oppo_service_info_list_json.json")
                } else {
                    assetsManager.open("local_export_oneplus_service_info_list_json.json")
                }
            } else {
                assetsManager.open("local_guaranteed_service_info_list_json.json")
            }
            // use closes the reader, and with it the asset stream, even when readText throws.
            val jsonString = BufferedReader(InputStreamReader(inputStream)).use { it.readText() }
            // getParameterized builds the runtime type List<ServiceInfo>, so Gson creates
            // ServiceInfo elements rather than generic maps.
            val listType: Type =
                TypeToken.getParameterized(MutableList::class.java, ServiceInfo::class.java)
                    .type
            // A blank asset makes Gson return null, and the cast to a non-null list then throws
            // into the catch, the same as malformed JSON.
            localGuaranteedSceneResultList =
                GsonUtil.gson.fromJson<Any>(jsonString, listType) as MutableList<ServiceInfo>
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "loadLocalGuaranteedServiceInfoList:Error parsing JSON, e:" + e
            )
            // Any read or parse failure becomes an empty list, which the isEmpty check below turns
            // into an empty result.
            localGuaranteedSceneResultList = mutableListOf()
        }

        Logger.verbose(
            TAG,
            "loadLocalGuaranteedServiceInfoList:sceneList :" + localGuaranteedSceneResultList
        )
        TraceLogger.log(
            TAG, "SendNewPhoneSceneHelper",
            "localGuaranteedSceneResultList",
            localGuaranteedSceneResultList
        )
        if (localGuaranteedSceneResultList.isEmpty()) {
            Logger.error(
                TAG,
                "obtainNewPhoneSceneDecisionData: localGuaranteedSceneResultList is empty"
            )
            return emptyList()
        }
        try{
            // The path is looked up under fixed package and key strings; a null result fails the
            // !! below, which jumps to the catch and removes the card with id 53687709702.
            val appSuggestionRPKPathFromUMS: String? =
                AppSuggestionHelper.readAppSuggestionRpkPath(
                    context, "com.oplus.garsatia.ums",
                    "card_app_suggestion"
                )
            val appSuggestionRPKURLModifyStrategy: String =
                AppSuggestionHelper.appendLoadStrategy(appSuggestionRPKPathFromUMS!!)
            Logger.info(
                TAG,
                "obtainNewPhoneSceneDecisionData: appSuggestionRPKPathFromUMS 2x2:" + appSuggestionRPKPathFromUMS + ", " +
                        "appSuggestionRPKURLModifyStrategy: " + appSuggestionRPKURLModifyStrategy
            )
            // 2X2 卡片，若获取到卡片配置则更新配置，否则删除卡片
            if (!appSuggestionRPKPathFromUMS.isNullOrEmpty() || appSuggestionRPKURLModifyStrategy.isNotEmpty()) {
                // When either the path or the strategy has content, the entry with id 53687709702
                // is updated with the strategy; otherwise every entry with that id is removed.
                AppSuggestionHelper.updateServiceCardConfig(
                    appSuggestionRPKURLModifyStrategy,
                    localGuaranteedSceneResultList,
                    "53687709702"
                )
            } else {
                localGuaranteedSceneResultList.removeIf { serviceInfo ->
                    "53687709702" == serviceInfo.serviceId
                }
            }
        }catch (e: Exception){
            // Any failure in the lookup, the strategy or the update drops only that card and keeps
            // the rest of the list.
            Logger.error(TAG, "obtainNewPhoneSceneDecisionData: exception: ${e.message}, remove app_suggestion card");
            localGuaranteedSceneResultList.removeIf {
                "53687709702" == it.serviceId
            }
        }

        // This is assigned exactly once below: the device-status filter runs when the OS version
        // is below 37 or the build is not export, and only export builds on version 37 or higher
        // keep the list as adjusted here.
        val localGuaranteedSceneResultListFilterByDeviceStatus: List<ServiceInfo>

        // OS版本<37 或者 非出海
        if (OSUtils.osVersion() < 37 || !StaticSdk.isExport) {
            // 对本地磨底卡的内容进行修改，过滤出正确显示的 ServiceInfo
            localGuaranteedSceneResultListFilterByDeviceStatus =
                filterAndModifyCardsByDeviceStatus(context, localGuaranteedSceneResultList)
        } else {
            // OS版本>=37 且 出海
            val osName = OSUtils.getOsName().lowercase()
            // The same lowercased-name check used for the asset choice selects both the lookup
            // package and the target card id, 53687848002 or 53687850802.
            var isOppoDevice = false
            if (osName.contains("oppo")) {
                isOppoDevice = true
            }
            val targetServiceId =
                if (isOppoDevice) "53687848002"
                else "53687850802"
            try {
                // A null path from either lookup fails its !!, so the catch removes the target
                // card.
                var pathTwoToTwoInfo: String?
                val strategyTwoToTwoInfo: String
                if (isOppoDevice) {
                    //出海版OPPO的磨底卡配置
                    pathTwoToTwoInfo = AppSuggestionHelper.readAppSuggestionRpkPath(
                        context, "com.coloros.alarmclock",
                        "clock_export_quick_card_four_suggestion"
                    )
                    strategyTwoToTwoInfo = AppSuggestionHelper.appendLoadStrategy(pathTwoToTwoInfo!!)
                } else {
                    //一加的磨底卡配置
                    pathTwoToTwoInfo = AppSuggestionHelper.readAppSuggestionRpkPath(
                        context,
                        "com.oneplus.deskclock",
                        "quick_card_three_suggestion_widget"
                    )
                    strategyTwoToTwoInfo = AppSuggestionHelper.appendLoadStrategy(pathTwoToTwoInfo!!)
                }
                val strategyTwoToFourInfo = ""
                Logger.debug(
                    TAG, "pathTwoToTwoInfo:" + pathTwoToTwoInfo +
                            ",strategyTwoToTwoInfo:" + strategyTwoToTwoInfo +
                            ",strategyTwoToFourInfo:" + strategyTwoToFourInfo
                )
                // 2X2 卡片，若获取到卡片配置则更新配置，否则删除卡片
                if (!pathTwoToTwoInfo.isNullOrEmpty() || !strategyTwoToTwoInfo.isNullOrEmpty()) {
                    AppSuggestionHelper.updateServiceCardConfig(
                        strategyTwoToTwoInfo,
                        localGuaranteedSceneResultList,
                        targetServiceId
                    )
                } else {
                    // When neither the path nor the strategy has content, entries accepted by the
                    // WeatherServiceIdPredicate built from targetServiceId are removed.
                    localGuaranteedSceneResultList.removeIf(WeatherServiceIdPredicate(targetServiceId))
                }
            } catch (e: Exception) {
                localGuaranteedSceneResultList.removeIf(WeatherServiceIdPredicate(targetServiceId))
            }
            // This branch returns the adjusted mutable list itself, without the OS-card or
            // weather-card filtering done in the other branch.
            localGuaranteedSceneResultListFilterByDeviceStatus = localGuaranteedSceneResultList
        }


        // 赋值SceneCreateTime、SceneUpdateTime 和 TimeStamp字段
        val timeStamp = System.currentTimeMillis()
        // Create time, update time and timeStamp all get one shared value; the objects are changed
        // in place, so entries also held in the input list show the same times.
        for (serviceInfo in localGuaranteedSceneResultListFilterByDeviceStatus) {
            serviceInfo.sceneCreateTime = timeStamp
            serviceInfo.sceneUpdateTime = timeStamp
            serviceInfo.timeStamp = timeStamp
        }
        TraceLogger.log(
            TAG, "sendNewPhoneSceneDecisionData",
            "localGuaranteedListFilterByDeviceStatus",
            localGuaranteedSceneResultListFilterByDeviceStatus
        )
        return localGuaranteedSceneResultListFilterByDeviceStatus
    }
}


/**
 *  对本地磨底卡的内容进行修改，过滤出正确显示的 ServiceInfo
 *
 *  @param context                 上下文
 *  @param serviceInfoList         本地磨底卡 ServiceInfo的集合
 *  @return                        过滤后  需要展示的 卡片集合
 */
private fun filterAndModifyCardsByDeviceStatus(
    context: Context,
    serviceInfoList: MutableList<ServiceInfo>
): List<ServiceInfo> {
    // 判断是否需要展示OS版本卡
    val shouldSendOsVersionCard: Boolean = isNeedSendOSVersionCard(context)
    // The branches are exclusive: `OS版本卡` drops the weather card and `天气卡` drops the OS card, but
    // `OS版本卡` falls back to `天气卡` when it gets no page options.
    if (shouldSendOsVersionCard
    ) {
        Logger.info(
            TAG,
            "filterAndModifyCardsByDeviceStatus: isNeedSendOSVersionCard: true"
        )
        return OS版本卡(
            serviceInfoList
        )
    } else {
        Logger.info(
            TAG,
            "filterAndModifyCardsByDeviceStatus: isNeedSendOSVersionCard: false --> show weather card"
        )
        //不需要OS版本卡 --> 展示天气卡
        return 天气卡(serviceInfoList)
    }
}

/**
 * 判断是否需要显示 OS版本卡，即【ColorOS】
 *  @param context  上下文
 *  @return         true 需要展示 false 不需要展示
 */
private fun isNeedSendOSVersionCard(context: Context): Boolean {
    // The checks run in order and the first hit returns false: a recorded update, an empty or
    // matching brand string, a confidential build, or a last level below 34; only a device that
    // passes all four gets the OS card.
    val hasUpdateOSVersion: Boolean = hasBeenUpdateColorOS(context)
    if (hasUpdateOSVersion) {
        return false
    }
    // An empty brand string counts the same as the matched brand and blocks the OS card.
    if (DeviceBrandUtils.getBrand().isEmpty() ||
        "REALME".equals(DeviceBrandUtils.getBrand(), ignoreCase = true)
    ) {
        Logger.info(TAG, "isNeedSendOSVersionCard: isRealmeDevice: true")
        return false
    }
    if (SystemPropertyUtils.isSoftwareConfidential()) {
        Logger.info(TAG, "isNeedSendOSVersionCard: softwareConfidential: true")
        return false
    }
    val lastLevel = SystemPropertyUtils.getLastLevel()
    if (lastLevel < 34) {
        Logger.info(TAG, "isNeedSendOSVersionCard: lastLevel=$lastLevel < 34 --> return false")
        return false
    }
    //满足上述条件，需要展示OS版本卡
    return true
}

/**
 * 根据SP中保存的 ColorOS版本、OS版本及其更新时间 检查 ColorOS版本状态
 *
 * @param context 上下文
 * @return true 不需要展示OS版本卡  false 需要继续判断是否展示OS版本卡
 */
private fun hasBeenUpdateColorOS(context: Context): Boolean {
    try {
        // 当前系统版本号
        val currentOSVersion: Int = OSUtils.osVersion()
        // Each stored value is read with a default and then cast; a value stored under another
        // type makes the cast throw, and the catch turns that into false.
        val spColorVersion = PreferenceUtils.get(
            context,
            "COLOR_OS_VERSION",
            0
        ) as Int?
        val spTimeAndOSVersion = PreferenceUtils.get(
            context,
            "OS_SERVICE_TIME_VERSION",
            ""
        ) as String?
        // SP中保存的 更新时间 和 OS版本
        val (spTime, spOSVersion) =
            spTimeAndOSVersion?.let { AppSuggestionHelper.parseVersionData(it) } ?: Pair(null, null)
        Logger.info(
            TAG,
            "currentOSVersion:" + currentOSVersion + ",spColorVersion:" + spColorVersion + ",spTimeAndOSVersion:" + spTimeAndOSVersion
        )
        // unix时间戳( 毫秒 )
        val timeStamp = System.currentTimeMillis()

        // With no stored version (null or 0), false is returned in three cases: no stored OS
        // version, an equal OS version saved less than 7,200,000 ms (120 × 60 × 1000, two hours)
        // ago, or a current version above the stored one; every other case falls through to true.
        // Example: stored 36, current 36, saved 1,800,000 ms ago gives false, while saved three
        // hours ago gives true.
        if (spColorVersion == null || spColorVersion == 0) {
            if (spOSVersion == null) {
                return false
            } else {
                if (spOSVersion == currentOSVersion) {
                    // 距SP保存的时间小于两小时
                    if (timeStamp - (spTime ?: 0L) < 120 * 60 * 1000L) {
                        return false
                    }
                } else if (currentOSVersion > spOSVersion) {
                    // OSVersion 大于 SP存储的OSVersion，说明 OS升级
                    return false
                }
            }
        } else {
            // With a stored version V, false comes from a current version above V when no OS
            // version is stored, or from a stored OS version above V, or equal to V and saved
            // within two hours. A missing time counts as 0, so the two-hour window cannot hold.
            // Example: V=35 with stored OS 36 gives false, and with stored OS 34 gives true.
            if (spOSVersion == null) {
                if (currentOSVersion > spColorVersion) {
                    return false
                }
            } else if (spOSVersion > spColorVersion ||
                spOSVersion == spColorVersion && timeStamp - (spTime ?: 0L) < 120 * 60 * 1000L
            ) {
                return false
            }
        }
    } catch (e: Exception) {
        Logger.error(
            TAG, "hasBeenUpdateColorOS: " +
                    "error retrieving OS version,message:" + e.message
        )
        // A failure counts as not updated, which leaves the later checks in
        // isNeedSendOSVersionCard to decide.
        return false
    }
    Logger.info(
        TAG,
        "isNeedSendOSVersionCard: hasUpdateOSVersion: true"
    )
    // Reaching here means one of the fall-through cases above, and the caller then withholds the
    // OS card.
    return true
}


/**
 * 创建OS版本卡的卡片选项
 * @return [OS版本卡]点击跳转到的页面配置
 */
private fun buildOsCardOptions(): HashMap<String, String> {
    // The map ends in one of three states: a fixed pageId for the two listed models on version 35,
    // a release- or feature-based pageId, or empty when the feature value is blank after a
    // completed fetch; an empty map makes `OS版本卡` show the weather card.
    val cardOptions: HashMap<String, String> = hashMapOf()

    //  获取设备型号 pkh110 或 pkh120 型号的设备，系统版本为35时跳转到单独页面
    val deviceModelName: String? = SystemPropertyUtils.getProperty("ro.product.model")
    Logger.debug(TAG, "generateCardOptionsForOSIntro: Device model name: $deviceModelName")

    //非 pkh110 或 pkh120 型号的设备，或者系统版本不为35 跳转通用页面
    //如果是pkh110或者pkh120
    if (("PKH110".equals(deviceModelName, ignoreCase = true) || "PKH120".equals(
            deviceModelName,
            ignoreCase = true
        ))
        && OSUtils.osVersion() == 35
    ) {
        Logger.debug(
            TAG,
            "generateCardOptionsForOSIntro: Device is a Petrel model"
        )
        cardOptions["pageId"] = "pages/indexOS15_Petrel"
    } else {
        // 获取系统版本号
        val systemVersion: String? = SystemPropertyUtils.getProperty("ro.build.version.release")
        Logger.debug(
            TAG,
            "generateCardOptionsForOSIntro: Device is not a Petrel model, system version=$systemVersion"
        )

        // 根据系统版本号生成页面ID
        val page = "pages/indexOS$systemVersion"
        Logger.debug(
            TAG,
            "generateCardOptionsForOSIntro: Using version-based page ID: $page"
        )
        // The page comes from the release property through a string template; for example, release
        // "14" gives "pages/indexOS14".
        cardOptions["pageId"] = page
        val osVersion = OSUtils.osVersion()
        // From version 34, a non-blank feature value X replaces the release-based page with
        // "pages/X".
        if (osVersion >= 34) {
            Logger.debug(
                TAG,
                "generateCardOptionsForOSIntro: System version is greater than 15.0.0"
            )
            val context = StaticSdk.contextProvider.context()
            val featureValue = AppFeatureProviderUtils.getString(
                context.contentResolver,
                "com.oplus.tips.os_recommend_page_index", ""
            )
            Logger.debug(
                TAG,
                "generateCardOptionsForOSIntro: Feature value fetched: $featureValue"
            )
            if (featureValue.isBlank()) {
                if (!OSUtils.isFeatureFetched()) {
                    Logger.error(
                        TAG,
                        "generateCardOptionsForOSIntro:feature failed to obtain  --> return empty map"
                    )
                    // Returns early with the release-based pageId still set, so when the feature
                    // has not been fetched the OS card keeps that page.
                    return cardOptions
                } else {
                    // A blank value after a completed fetch empties the map, which sends `OS版本卡`
                    // to the weather card.
                    cardOptions.remove("pageId")
                }
            } else {
                cardOptions["pageId"] = "pages/$featureValue"
            }
        }
    }
    return cardOptions
}


/**
 * 展示默认 磨底天气卡片
 * @param serviceInfoList 需要展示的 卡片集合
 */
private fun 天气卡(
    serviceInfoList: MutableList<ServiceInfo>
): List<ServiceInfo> {
    // 移除OS版本卡
    val filterList = serviceInfoList.filter { serviceInfo: ServiceInfo ->
        serviceInfo.serviceId != "53687756602"
    }

    // 天气卡设置首页配置
    val weatherServiceInfoClock: ServiceInfo? =
        filterList.firstOrNull { serviceInfo ->
            serviceInfo.serviceId == "53687106002"
        }

    // filter returns a new list that holds the same objects, so setting options here also changes
    // the entry in the caller's list. Only the first entry with id 53687106002 gets the fixed
    // index page, after every entry with id 53687756602 has been dropped.
    if (weatherServiceInfoClock != null) {
        val options: HashMap<String, String> = hashMapOf()
        options["pageId"] = "pages/index"
        weatherServiceInfoClock.seedlingCardOptions = GsonUtil.toJson(options)
    }
    return filterList
}

/**
 * 展示 OS版本迭代介绍卡片
 * @param serviceInfoList 需要展示的 卡片集合
 */
private fun OS版本卡(
    serviceInfoList: MutableList<ServiceInfo>
): List<ServiceInfo> {
    val cardOptions = buildOsCardOptions()
    // An empty options map means the OS card has no page, so the weather-card path is used
    // instead.
    if (cardOptions.isEmpty()) {
        Logger.warn(TAG, "handleOSVersionCard: cardOptions isEmpty --> show weather card")
        return 天气卡(serviceInfoList)
    }
    Logger.info(TAG, "handleOSVersionCard, cardOptions:$cardOptions")
    //  移除天气卡，并为 OS版本卡片 设置卡片选项
    val filterList: List<ServiceInfo> =
        serviceInfoList.filter { serviceInfo ->
            serviceInfo.serviceId != "53687106002"
        }

    // Only the first entry with id 53687756602 gets the JSON-encoded options; if there is none,
    // the list comes back with neither the OS card nor the weather card.
    val osVersionServiceInfo: ServiceInfo? =
        filterList.firstOrNull { serviceInfo ->
            serviceInfo.serviceId == "53687756602"
        }
    osVersionServiceInfo?.seedlingCardOptions = GsonUtil.toJson(cardOptions)
    return filterList
}
