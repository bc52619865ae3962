/*
 * Picks a map SDK type from the given package name and initializes that SDK with the application
 * context. The Boolean result tells the caller whether initialization reported success.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.util.Log
import com.oplus.ums.common.env.UmsEnv
import app.log.AppLogger

/**
 * 路径规划前的地图 SDK 切换与初始化。
 * @return true 表示地图 SDK 已完成初始化，需要延迟后再发起规划
 */
internal class RoutePlanMapSetup(private val pkg: String) {
    fun run(): Boolean {
        // Only an exact match on that one package selects "baidu_map". Every other value,
        // including an empty string, selects "amap_3dmap".
        val mapType = if (pkg == "com.baidu.BaiduMap") {
            "baidu_map"
        } else {
            "amap_3dmap"
        }
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "CommutingDataManager", "")) {
            AppLogger.d("CommutingDataManager", "setRoutePlanMap currentMap=$pkg, setMapType = $mapType")
        }
        // Uses UmsEnv.applicationContext, not a caller-supplied context.
        if (CarMapUtils.initMapSDK(UmsEnv.applicationContext, mapType)) {
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "CommutingDataManager", "")) {
                AppLogger.d("CommutingDataManager", "setRoutePlanMap initMapSDK = true")
            }
            return true
        }
        return false
    }
}
