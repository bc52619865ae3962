/*
 * Produces device-usage source data. It first keeps the app-type cache of launcher apps current,
 * then lets each registered sub-processor fill one shared DeviceNormalSummary in registration
 * order. The result is returned both as an object and as JSON.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.content.Context
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.usagecalculate.utils.LauncherAppUtils
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import summary.DeviceNormalSummary
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import netapptype.NetAppTypeCache
import netapptype.NetAppTypeFetcher

class DeviceSourceDataFetcher(
    context: Context,
    val bizProcessor: DeviceBizProcessor
) : BizSourceFetcher<DeviceNormalSummary> {


    override suspend fun getBizSourceData(
        request: BriefCandidateBiz,
        brifeCallerType: BizSourceCallerType
    ): BizSourceData<DeviceNormalSummary> {
        val deviceNormalSummary = DeviceNormalSummary()

        // Refresh the cached app types of the launcher apps before fetching usage
        val isCacheEmpty = NetAppTypeCache.getAppTypeMap().isEmpty()
        // Despite its name, this value is the time elapsed since the last cache refresh, in
        // milliseconds.
        val currentTime = System.currentTimeMillis() -
        NetAppTypeCache.getLastRefreshTime()
        // 86400000 ms is 24 hours and 21600000 ms is 6 hours. An empty cache, or one last
        // refreshed more than 24 hours ago, triggers a whole refresh of every launcher app.
        // Between 6 and 24 hours, only launcher apps missing from the cache are fetched. Within 6
        // hours, nothing is fetched. For example, a non-empty cache refreshed 10 hours ago takes
        // the delta path.
        if (currentTime <= 86400000L && !isCacheEmpty) {
            val deltaCheckTime = System.currentTimeMillis() -
            NetAppTypeCache.getLastRefreshTime()
            if (deltaCheckTime > 21600000L) {
                AppLogger.i("NetAppTypeSpUtil", "Delta Refresh")
                val launcherAppList = LauncherAppUtils.getLauncherAppNameList(UmsEnv.applicationContext)
                val needFetchPkgList = launcherAppList.filter {
                    !NetAppTypeCache.getAppTypeMap().containsKey(it)
                }
                AppLogger.i("NetAppTypeSpUtil", "needFetchPkgList:$needFetchPkgList")
                NetAppTypeFetcher.fetchAppTypes(needFetchPkgList.toTypedArray())
            }
        } else {
            AppLogger.i("NetAppTypeSpUtil", "Whole Refresh")
            val launcherAppList = LauncherAppUtils.getLauncherAppNameList(UmsEnv.applicationContext)
            NetAppTypeFetcher.fetchAppTypes(launcherAppList.toTypedArray())
        }

        // Every fetchUsage call mutates the same summary, so data usage is filled in before app
        // usage.
        bizProcessor.subBizProcessors.values.toList().forEach {
            it.fetchUsage(deviceNormalSummary)
        }
        AppLogger.i(TAG, "getBizSourceData succeed rawData:$deviceNormalSummary")
        // The JSON is produced after every sub-processor has run, so it reflects the fully filled
        // summary.
        return BizSourceData(
            BriefBizType.DEVICE_USAGE,
            JsonUtils2.toJson(deviceNormalSummary),
            deviceNormalSummary
        )
    }


    companion object {
        private const val TAG = "DeviceSourceDataFetcher"
    }
}
