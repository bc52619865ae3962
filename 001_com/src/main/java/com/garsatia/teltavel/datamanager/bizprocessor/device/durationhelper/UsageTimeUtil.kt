/*
 * Computes usage-time figures from a UsageDurationData's beans: plain totals, per-category totals,
 * the leading category and a per-app list sorted by time. Categories come from AppTypeMapping,
 * which maps package names to integer type codes. findUseTimeByType builds that per-type map, and
 * getMostTimeType, getMostTimeByType and getTimeByType each rebuild it on every call.
 * formatDuration turns millisecond totals into hour/minute text, and app labels and icons come
 * from the application's PackageManager.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.log.AppLogger
import apptype.AppTypeMapping
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.device.apptype.bean.AppType
import app.traffic.UsageDurationData
import kotlin.jvm.JvmStatic

object UsageTimeUtil {
    private const val TAG = "UsagecalculateUtil"

    /**
     * @param usageData 使用数据
     */
    @JvmStatic
    @SuppressLint("DefaultLocale")
    fun getAllTime(usageData: UsageDurationData): Long {
        // Every bean counts, including repeated packages; an empty bean list gives 0.
        var allTime = 0L
        for (bean in usageData.beans) {
            allTime += bean.usedMillis
        }
        AppLogger.info(TAG, "getAllTime allTime:$allTime")
        return allTime
    }

    /**
     * @param usageData 使用数据
     */
    @JvmStatic
    @SuppressLint("DefaultLocale")
    fun getTodayUseTimeText(usageData: UsageDurationData): String {
        var toDayUseTime = 0L
        for (bean in usageData.beans) {
            toDayUseTime += bean.usedMillis
        }
        AppLogger.info(TAG, "toDayUseTime toDayUseTime:$toDayUseTime")
        // Same sum as getAllTime, formatted without spaces, so a zero total yields an empty
        // string.
        return formatDuration(toDayUseTime, false)
    }

    /**
     * @param usageData 使用数据
     */
    @JvmStatic
    fun getMostTimeType(usageData: UsageDurationData): Int? {
        // Null when no bean's package is in the type mapping; on a tie, maxByOrNull keeps the type
        // inserted first by findUseTimeByType.
        val mostTimeType = findUseTimeByType(usageData).maxByOrNull {
            it.value
        }?.key
        AppLogger.info(TAG, "getMostTimeType:${mostTimeType?.toString()}")
        return mostTimeType
    }

    /**
     * @param usageData 使用数据
     */
    @JvmStatic
    fun getMostTimeByType(usageData: UsageDurationData) {
        val mostTimeType = findUseTimeByType(usageData).maxByOrNull {
            it.value
        }?.value
        AppLogger.info(TAG, "getMostTimeByType:${mostTimeType}")
    }

    /**
     * @param timeInMillis 时间
     * @param hasSpace 是否带空格
     * @return 返回格式为 12小时32分钟/32分钟
     */
    @JvmStatic
    @SuppressLint("DefaultLocale")
    fun formatDuration(timeInMillis: Long, hasSpace: Boolean): String {
        // Thresholds use exact millisecond counts: 0 gives "", anything below 60,000 (negatives
        // included) gives the under-a-minute text, and up to and including 3,600,000 shows whole
        // minutes, so exactly one hour prints as 60 minutes; 150,000 ms gives "2分钟".
        val space = if (hasSpace) " " else ""
        // 等于0
        if (timeInMillis == 0L) return ""
        // 小于1分钟
        if (timeInMillis < 60 * 1000) {
            AppLogger.info(TAG, "fortTime ,avgMillis:${timeInMillis}")
            return "小于一分钟"
        }
        // 不超过1小时，只显示分钟
        if (timeInMillis <= 3600 * 1000) {
            val min = timeInMillis / (60 * 1000)
            AppLogger.info(TAG, "fortTime min:$min")
            return String.format("%d" + space + "分钟", min)
        }

        // Minutes are the remainder after whole hours, with seconds truncated: 5,430,000 ms gives
        // hour 1 and min 30, so "1小时30分钟", or "1 小时 30 分钟" with hasSpace; 7,200,000 ms gives
        // "2小时".
        val min = (timeInMillis / (60 * 1000)) % 60
        val hour = timeInMillis / (3600 * 1000)
        AppLogger.info(TAG, "fortTime min:$min,hour:$hour,space:$hasSpace")

        return if (min > 0) {
            String.format(
                "%d" + space + "小时" + space + "%d" + space + "分钟",
                hour,
                min
            )
        } else {
            String.format(
                "%d" + space + "小时",
                hour
            )
        }

    }

    @JvmStatic
    fun getTimeByType(usageData: UsageDurationData, config: Int): Long {
        // A type code with no matching usage returns 0 rather than null.
        val timeByType = findUseTimeByType(usageData)[config]
        AppLogger.info(
            TAG,
            "getTimeByType:${timeByType}, config:$config,des:${getDesByType(config)}"
        )
        return timeByType ?: 0
    }

    /**
     * 获取使用时间，按类型
     *
     * @param usageData 使用数据
     * @return 结果
     */
    @JvmStatic
    fun findUseTimeByType(usageData: UsageDurationData): LinkedHashMap<Int, Long> {
        // Beans whose package is not in the mapping are dropped, and packages sharing a type add
        // into one entry; packages a and b both mapped to type 3 with 1,000 and 2,000 ms give
        // {3=3000}.
        var map = linkedMapOf<Int, Long>()
        for ((key, value) in AppTypeMapping.getPackageTypeMap()) {
            for (usageDurationBean in usageData.beans) {
                if (key == usageDurationBean.pkgName){
                    map[value] = (map[value] ?: 0) + usageDurationBean.usedMillis
                }
            }
        }

        AppLogger.info(TAG, "findUseTimeByType:$map")
        return map
    }


    /**
     * 根据应用包名获取应用名称
     */
    @JvmStatic
    fun getAppNameByPackageName(packageName: String): String {
        // Only NameNotFoundException becomes an empty string; other exceptions reach the caller.
        return try {
            val context = UmsEnv.applicationContext
            val packageManager = context.packageManager
            val applicationInfo: ApplicationInfo
            var appName = ""

            applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            appName = packageManager.getApplicationLabel(applicationInfo).toString()
            appName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error(TAG, "getAppNameByPackageName error: $e")
            ""
        }
    }

    /**
     * 根据应用包名获取应用图标
     */
    @JvmStatic
    fun getAppIconByPackageName(packageName: String): Drawable? {
        // Any Throwable is caught here and reported as a null icon.
        return try {
            val context = UmsEnv.applicationContext
            val packageManager = context.packageManager
            val applicationInfo: ApplicationInfo
            var appIcon: Drawable? = null

            applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            appIcon = packageManager.getApplicationIcon(applicationInfo)
            appIcon
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getAppIconByPackageName error: $e")
            null
        }
    }

    @JvmStatic
    fun getDesByType(config: Int): String {
        // Falls back to "其他" when no AppType matches; if several entries share the code, the last
        // in declaration order wins.
        var desByType = "其他"
        for (appType in AppType.entries) {
            if (appType.type == config) {
                desByType = appType.des
            }
        }
        AppLogger.info(TAG, "getDesByType type:$config, result:$desByType")
        return desByType
    }

    /**
     * 获取应用使用时间清单
     */
    @JvmStatic
    fun getAppUsageTimeList(usageData: UsageDurationData): List<Pair<String, Long>> {
        AppLogger.info(TAG, "getAppUsageTimeList usageData:$usageData")
        
        val beanList = usageData.beans
        if (beanList.isEmpty()) {
            AppLogger.warn(TAG, "getAppUsageTimeList beanList is empty")
            return emptyList()
        }

        // groupBy keeps each package's first-appearance order, and the stable sort keeps that
        // order for equal totals.
        val groupedByPackageName = beanList.groupBy { it.pkgName }

        val resultList = groupedByPackageName.map { (packageName, beans) ->
            val totalUsedTime = beans.sumOf { it.usedMillis }
            
            // The name is the first bean's appName if non-empty, else the installed label, else
            // empty, so different packages can share a name.
            val appName = beans.firstOrNull()?.appName?.takeIf { it.isNotEmpty() }
                ?: getAppNameByPackageName(packageName).takeIf { it.isNotEmpty() }
                ?: ""

            Pair(appName, totalUsedTime)
        }.sortedByDescending { it.second }

        AppLogger.info(TAG, "getAppUsageTimeList result:$resultList")
        return resultList
    }

    @JvmStatic
    fun accumulateTime(
        stats: LinkedHashMap<UsagecalculatePeriod, Long>,
        period: UsagecalculatePeriod,
        timeMillis: Long
    ) {
        // Adds into the caller's map in place, starting from 0 for a new period.
        stats[period] = (stats[period] ?: 0L) + timeMillis
    }

}
