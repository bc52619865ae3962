/*
 * Fetches per-app usage durations for a time range from the UsageCalculatorManager SDK and returns
 * them as UsageDurationBean lists. The init block initializes the SDK with the application context
 * the first time the object is accessed, so every query runs after it. For each date, durations
 * are summed per package and each category record is kept as detail, then each package becomes one
 * bean with name, icon and type filled in through UsageTimeUtil and AppTypeMapping. The beans are
 * then narrowed to allowed packages.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import android.app.Application
import app.log.AppLogger
import apptype.AppTypeMapping
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.usagecalculate.UsageCalculatorManager
import com.oplus.usagecalculate.utils.UsageAppFilter
import app.traffic.UsageDurationBean
import kotlin.jvm.JvmStatic

object UsagecalculateSdkDataFetcher {
    private const val TAG = "UsagecalculateSdkDataFetcher"

    init {
        UsageCalculatorManager.instance().init(UmsEnv.applicationContext as Application)
    }

    @JvmStatic
    suspend fun fetchAppUsageInfo(
        startTimeMillis: Long, endTimeMillis: Long, isAppDetail: Boolean): List<UsageDurationBean> {
        // Without SDK authorization no query is made.
        if (!UsageCalculatorManager.instance().isAuthorized()) {
            AppLogger.warn(TAG, "fetchAppUsageInfo no permission!")
            return emptyList()
        } else {
            return UsageCalculatorManager.instance()
                .queryAppUsageInfo(startTimeMillis, endTimeMillis, isAppDetail, true)?.let {
                    AppLogger.info(TAG, "fetchAppUsageInfo,parseDateAppUsageInfoMap original: $it")
                    val resultList = mutableListOf<UsageDurationBean>()

                    it.forEach { (dateStr, dateUsageMap) ->
                        val appTotalDurationMap = mutableMapOf<String, Long>()
                        val appDetailDurationMap = mutableMapOf<String, MutableList<Pair<Int, Long>>>()

                        // 解析数据，按包名累计时长并记录明细
                        dateUsageMap.forEach { (_, pkgUsageMap) ->
                            pkgUsageMap.forEach { (pkgName, usageRecord) ->
                                if (!appTotalDurationMap.containsKey(pkgName)) {
                                    // Seeding both maps on a package's first record lets the later
                                    // !! lookups find an entry.
                                    appTotalDurationMap[pkgName] = 0L
                                    appDetailDurationMap[pkgName] = mutableListOf()
                                }
                                val duration = usageRecord.durationMillis
                                val detailList = appDetailDurationMap[pkgName]!!
                                // Records of 600,000 and 300,000 ms for one package on a date give
                                // usedMillis 900,000 and two detail pairs.
                                detailList.add(Pair(usageRecord.category, duration))

                                appTotalDurationMap[pkgName] = appTotalDurationMap[pkgName]!! + duration
                                appDetailDurationMap[pkgName] = detailList
                            }
                        }

                        // 组装数据
                        appTotalDurationMap.forEach {
                            try {
                                // A non-numeric date key makes toLong throw inside the try, so
                                // that bean is logged and skipped while the others continue;
                                // unmapped packages get "其他" and usage type 18.
                                var usageDuration = UsageDurationBean(
                                    date = dateStr.toLong(),
                                    pkgName = it.key,
                                    usedMillis = it.value,
                                    hours = appDetailDurationMap[it.key]!!.toList(),
                                    appName = UsageTimeUtil.getAppNameByPackageName(it.key),
                                    typeName = AppTypeMapping.getPackageTypeMap()[it.key]?.let {
                                        UsageTimeUtil.getDesByType(it)
                                    } ?: "其他",
                                    usageType = AppTypeMapping.getPackageTypeMap()[it.key] ?: 18,
                                    appIcon = UsageTimeUtil.getAppIconByPackageName(it.key)
                                )
                                resultList.add(usageDuration)
                            } catch (e: Throwable) {
                                AppLogger.error(TAG, "fetchAppUsageInfo,parseDateAppUsageInfoMap,usageDateUsageMap to bean error:" +
                                        "$e")
                            }
                        }
                    }
                    AppLogger.info(TAG, "fetchAppUsageInfo,parseDateAppUsageInfoMap ${JsonUtils2.toJson(resultList)}")

                    val allowedApps = UsageAppFilter.getAllowedPackages(UmsEnv.applicationContext)
                    val result = resultList.filter { it.pkgName in allowedApps }

                    var oldData = result.toMutableList()
                    // On these builds a non-empty debugData replaces the filtered results
                    // entirely.
                    if (ApplicationUtil.isOapmBuild(UmsEnv.applicationContext)||
                        ApplicationUtil.isDebugBuild(UmsEnv.applicationContext)) {
                        val debugData = UsageTimeDebugUtil.debugData
                        if (debugData.isNotEmpty()) {
                            AppLogger.info("UsageTimeDebugUtil", "debugData data:$debugData")
                            oldData.clear()
                            oldData.addAll(debugData)
                        }
                    }
                    return@let oldData
                }?: emptyList()
        }
    }
}
