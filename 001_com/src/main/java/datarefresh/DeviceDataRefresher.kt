/*
 * Before usage time is calculated, launcher apps with no cached type are fetched. The check uses
 * the cache's keys, so when every app is already known, no fetch is made.
 */
package datarefresh

import com.oplus.ums.common.env.UmsEnv
import com.oplus.usagecalculate.utils.LauncherAppUtils
import netapptype.NetAppTypeCache
import netapptype.NetAppTypeFetcher

/**
 * 取用机时长前刷新设备数据：桌面应用中还没有类型的，先取得类型，使用机时长按类型归类。
 */
object DeviceDataRefresher {
    fun refresh() {
        val known = NetAppTypeCache.getAppTypeMap()
        val missing = LauncherAppUtils.getLauncherAppNameList(UmsEnv.applicationContext).filter { it !in known }
        if (missing.isNotEmpty()) {
            NetAppTypeFetcher.fetchAppTypes(missing.toTypedArray())
        }
    }
}
