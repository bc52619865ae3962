/*
 * Reports whether configuration data should be refreshed by combining the answers of two version
 * helpers.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application

/**
 * 元视界配置更新模式判断工具
 */
object DataVersionChecker {

    /**
     * 检查数据版本
     */
    fun checkDataVersion(context: Application): Boolean {
        // Both helpers must agree before internal support is assumed, and the SystemUI check is
        // skipped when update support is false.
        val supportInternal = MetisUpdateDataVersionUtil.isSupportUpdate(context) &&
            SystemUIVersionUtil.isSupportInternal(context)
        val dataVersionUpdated = MetisUpdateDataVersionUtil.isDataVersionUpdated(context)
        LogUtils2.log("GsonUtil"){
            "supportInternal is $supportInternal, dataVersionUpdated is $dataVersionUpdated"
        }
        // Either condition is enough. For example, supportInternal false with dataVersionUpdated
        // true returns true.
        return supportInternal || dataVersionUpdated
    }
}
