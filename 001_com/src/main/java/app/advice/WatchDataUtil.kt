/*
 * Fetches a JSON string of supported apps from a watch provider, keeps the last string in
 * watchDataJson and turns changes into content-change notifications. fetchWatchData feeds
 * updateWatchData, which compares the new string with the cached one. A change in brand codes
 * notifies the fluid-cloud setting URI, and a change in service ids notifies the advice URI
 * through notifyServicesChanged. isKeyAllowed reads the same cached string to decide whether a key
 * may be pushed.
 */
package app.advice

import android.annotation.SuppressLint
import android.net.Uri
import context.AppContextHolder
import com.google.gson.Gson
import com.garsatia.server.common.utils.Constant
import com.garsatia.server.common.utils.DeviceUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.lifemanager.WatchData

object WatchDataUtil {

    @Volatile
    @JvmField
    var watchDataJson: String? = null

    @JvmField
    val nordeViaSettingUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.settings/query_fluid_cloud_setting")

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun fetchWatchData() {
        LogUtils2.debug("WatchDataUtil") { "fetchWatchData" }
        try {
            val watchData = AppContextHolder.instance.getApplication().contentResolver
                .acquireUnstableContentProviderClient(Uri.parse("content://com.heytap.health.fluid.WatchProvider"))
                ?.use { client -> client.call("getSupportApps", null,null)?.getString("result")
                }
            LogUtils2.debug("WatchDataUtil") { "fetchWatchData $watchData" }
            // updateWatchData must run before the cache is overwritten, because it compares
            // against the old watchDataJson. A null result still replaces the cache.
            updateWatchData(watchData)
            watchDataJson = watchData
        } catch (throwable: Throwable) {
            LogUtils2.error("WatchDataUtil", "get watch data info error:${throwable.message}")
        }
    }

    @JvmStatic
    fun updateWatchData(newWatchDataStr: String?) {
        LogUtils2.debug("WatchDataUtil") { "updateWatchData" }
        LogUtils2.debug("WatchDataUtil") { "newWatchDataStr $newWatchDataStr" }
        // On first load nothing is compared: the new string's codes and service ids alone decide
        // which notifications fire.
        if (watchDataJson.isNullOrEmpty()) {
            //第一次加载数据，做通知即可，不用做比较和刷新
            notifyWatchChanges(newWatchDataStr)
            return
        }
        if (newWatchDataStr.isNullOrEmpty()) {
            //之前有数据，现在为空，也需要做刷新
            notifyWatchChanges(watchDataJson)
            return
        }

        val cacheWatchData = parseWatchData(watchDataJson)
        val newWatchData = parseWatchData(newWatchDataStr)

        // WatchData equality is checked first, and only when it differs are the two sets compared.
        // Each changed set gives its own notification, so new brand codes with the same service
        // ids notify only the fluid-cloud URI.
        if (cacheWatchData != newWatchData) {
            val oldCodeSet = cacheWatchData?.brandCodes
            val oldServiceSet = cacheWatchData?.serviceIds
            val newCodeSet = newWatchData?.brandCodes
            val newServiceSet = newWatchData?.serviceIds
            //如果codes变化则通知，重新拉取最新的fluidcloud数据做刷新
            if (oldCodeSet != newCodeSet) {
                LogUtils2.debug("WatchDataUtil") { "watch data changed and notify left screen to refresh.. " }
                AppContextHolder.instance.getApplication().contentResolver.notifyChange(
                    nordeViaSettingUri,
                    null,
                    32768
                )
            }
            //如果serviceIds改变，则通知服务变化
            if (oldServiceSet != newServiceSet) {
                notifyServicesChanged()
            }
        }
    }

    @JvmStatic
    fun notifyWatchChanges(watchData: String?) {
        LogUtils2.debug("WatchDataUtil") { "notifyWatchChanges" }
        if (watchData.isNullOrEmpty()) {
            return
        }
        val watchDataEntity = parseWatchData(watchData)
        watchDataEntity?.brandCodes?.let { it ->
            if (it.hasNonBlankEntries()) {
                //codes有效则通知，重新拉取最新的fluidcloud数据做刷新
                LogUtils2.debug("WatchDataUtil") { "watch data changed and notify left screen to refresh.. " }
                AppContextHolder.instance.getApplication().contentResolver.notifyChange(
                    nordeViaSettingUri,
                    null,
                    32768
                )
            }
        }
        watchDataEntity?.serviceIds?.let { it ->
            if (it.hasNonBlankEntries()) {
                //serviceIds有效，则通知服务变化
                notifyServicesChanged()
            }
        }
    }

    @JvmStatic
    fun parseWatchData(watchDataStr: String?): WatchData? {
        return if (watchDataStr.isNullOrEmpty()) {
            null
        } else {
            // A malformed string makes Gson throw. Inside fetchWatchData that is caught and
            // logged, and the cache then stays unchanged.
            Gson().fromJson(watchDataStr, WatchData::class.java)
        }
    }

    @JvmStatic
    fun Set<String>.hasNonBlankEntries(): Boolean =
        this.isNotEmpty() && !(this.size == 1 && this.contains(" ".trim()))

    /**
     * 是否允许数据通知
     *
     * 轻量化版本不做关系判断
     */
    @JvmStatic
    fun isKeyAllowed(typeCode: Int, key: String): Boolean {
        //typeCode为负数时不推送
        if (typeCode < 0) return false
        // Negative codes are refused, and any other code must be 0 or have bit 0x800 set. After
        // that, a cached string that does not contain the key allows it. A missing cache, or one
        // that contains the key, defers to the light-product check.
        if ((typeCode and 0x800) != 0x800 && typeCode != 0) return false
        val watchData = watchDataJson
        if (watchData != null && !watchData.contains(key)) return true
        //轻量化进程都推
        return DeviceUtils.isLightProduct(AppContextHolder.instance.getApplication())
    }

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun notifyServicesChanged() {
        LogUtils2.debug("WatchDataUtil") { "mHandler enter notifyServicesChanged" }
        AppContextHolder.instance.getApplication().contentResolver.notifyChange(
            Constant.changeAdviceUri,
            null,
            32768
        )
    }

}
