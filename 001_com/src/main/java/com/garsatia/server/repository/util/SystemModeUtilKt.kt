/*
 * Returns the comma-separated supported card id string. It is a fixed list when
 * SystemModeUtil.isSellMode is true. Otherwise it is the "preload_cloud_config" preference, which
 * may be null.
 */
package com.garsatia.server.repository.util

import context.AppContextHolder
import com.oplus.ums.card.middle.login.LoginLogLambda
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SystemModeUtil
import app.prefs.SharedPrefs

fun getSupportedCardIds(): String? {
    val context = AppContextHolder.instance.getApplication()
    val superPowerSaveMode = SystemModeUtil.isSellMode(context)
    LogUtils2.logLazy("SystemModeUtil", LoginLogLambda(superPowerSaveMode, 1))
    // 该模式下使用固定的卡片 id 列表，否则读取预置的云端配置
    val supportedCardIds =
        if (superPowerSaveMode) "536877991,268450001,268450002,268450051,268450101," +
                "268450102,268450151,268450201,268450251,268450301,268450351,268450352,268450401," +
                "268450451,268450452,268450501,268450502,268450503,268450504,268450505,268450551," +
                "268450552,268450553,268450601,268450602,268450453,268450454"
        else SharedPrefs.getString("preload_cloud_config")
    return supportedCardIds
}
