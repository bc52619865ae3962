package traffic

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import app.traffic.AppMobileDetail
import app.traffic.AppTrafficData
import app.traffic.TrafficCoverageData
import app.traffic.TrafficData
import app.traffic.TrafficDetailData
import apptype.AppTypeMapping
import java.util.Calendar

/**
 * 从系统的网络统计里汇总用机流量：今天、上周与上上周、本月与上月的移动数据和 WLAN 用量，以及各应用的移动数据用量。
 * dataType 决定简报讲哪一段：每月 1 日讲刚过去的一个月（5），周一讲上周（2），中午前讲昨天（6），其余讲今天（1）。
 */
class TrafficSummaryUtils private constructor() {

    fun getTrafficSummary(context: Context): TrafficData {
        val manager = context.getSystemService(NetworkStatsManager::class.java)!!
        val now = Calendar.getInstance()
        val today = startOfDay(now.timeInMillis)
        val dataType = when {
            now.get(Calendar.DAY_OF_MONTH) == 1 -> DATA_BEFORE_MONTH
            now.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY -> DATA_WEEK
            now.get(Calendar.HOUR_OF_DAY) < 12 -> DATA_BEFORE_YESTERDAY
            else -> DATA_DAY
        }
        val thisWeek = Calendar.getInstance().apply {
            timeInMillis = today
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        }.timeInMillis
        val week = 7 * DAY
        val thisMonth = Calendar.getInstance().apply {
            timeInMillis = today
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val monthStart = thisMonth.timeInMillis
        val lastMonthStart = thisMonth.apply { add(Calendar.MONTH, -1) }.timeInMillis
        val beforeLastMonthStart = thisMonth.apply { add(Calendar.MONTH, -1) }.timeInMillis
        val end = now.timeInMillis
        val (dayFrom, dayTo) = if (dataType == DATA_BEFORE_YESTERDAY) today - DAY to today else today to end
        val (monthFrom, monthTo) = if (dataType == DATA_BEFORE_MONTH) lastMonthStart to monthStart else monthStart to end
        val lastMonthFrom = if (dataType == DATA_BEFORE_MONTH) beforeLastMonthStart else lastMonthStart
        return TrafficData(
            dataType,
            detail(context, manager, dayFrom, dayTo),
            detail(context, manager, thisWeek - week, thisWeek),
            detail(context, manager, thisWeek - 2 * week, thisWeek - week),
            detail(context, manager, monthFrom, monthTo),
            detail(context, manager, lastMonthFrom, monthFrom)
        )
    }

    private fun detail(context: Context, manager: NetworkStatsManager, start: Long, end: Long): TrafficDetailData {
        val mobile = deviceBytes(manager, ConnectivityManager.TYPE_MOBILE, start, end)
        val wifi = deviceBytes(manager, ConnectivityManager.TYPE_WIFI, start, end)
        return TrafficDetailData(coverage(mobile + wifi), coverage(mobile), coverage(wifi), appTraffic(context, manager, start, end))
    }

    private fun deviceBytes(manager: NetworkStatsManager, type: Int, start: Long, end: Long): Long = runCatching {
        manager.querySummaryForDevice(type, null, start, end)?.let { it.rxBytes + it.txBytes } ?: 0L
    }.getOrDefault(0L)

    /** 各应用的移动数据用量，从多到少 */
    private fun appTraffic(context: Context, manager: NetworkStatsManager, start: Long, end: Long): List<AppTrafficData> {
        val byUid = mutableMapOf<Int, Long>()
        runCatching {
            manager.querySummary(ConnectivityManager.TYPE_MOBILE, null, start, end).use { stats ->
                val bucket = NetworkStats.Bucket()
                while (stats.getNextBucket(bucket)) {
                    byUid[bucket.uid] = (byUid[bucket.uid] ?: 0L) + bucket.rxBytes + bucket.txBytes
                }
            }
        }
        val pm = context.packageManager
        return byUid.filterValues { it > 0 }.mapNotNull { (uid, bytes) ->
            val pkg = pm.getPackagesForUid(uid)?.firstOrNull() ?: return@mapNotNull null
            val info = runCatching { pm.getApplicationInfo(pkg, 0) }.getOrNull() ?: return@mapNotNull null
            AppTrafficData(uid, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info), pkg,
                AppMobileDetail(coverage(bytes)), AppTypeMapping.getPackageTypeMap()[pkg] ?: 18)
        }.sortedByDescending { it.mobileDetail.trafficData.trafficByte }
    }

    private fun coverage(bytes: Long) = TrafficCoverageData(bytes, ByteFormatUtils.formatBytes(bytes))

    private fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L
        private const val DATA_DAY = 1
        private const val DATA_WEEK = 2
        private const val DATA_BEFORE_MONTH = 5
        private const val DATA_BEFORE_YESTERDAY = 6

        @JvmStatic
        val instance: TrafficSummaryUtils by lazy { TrafficSummaryUtils() }
    }
}
