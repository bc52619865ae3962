/*
 * Holds preview-service access settings in one lazily created shared instance, and saves the
 * preview white list to shared preferences.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import kotlin.LazyThreadSafetyMode

/**
 * 预览服务相关工具类，主要提供预览访问权限配置的保存和查询
 */
class PreviewUtils {

    /**
     * 预览服务访问模式，默认为 "off"
     */
    var accessMode: String = "off"

    /**
     * 预览服务白名单
     */
    var whiteList: String? = null

    companion object {
        /**
         * The SYNCHRONIZED lazy builds exactly one instance even when first accessed concurrently.
         * getInstance and Holder.getInstance both return this same object.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PreviewUtils()
        }

        @JvmStatic
        fun getInstance(): PreviewUtils = lazyInstance.value

        /**
         * 更新白名单
         */
        fun updateWhiteList(context: Application, whiteList: String?) {
            // updateWhiteList writes only to preferences and leaves the whiteList field of the
            // shared instance unchanged.
            LogUtils2.log("PreviewUtils") { "updateWhiteList: $whiteList" }
            // 更新白名单到预览服务白名单的配置中
            SharedPrefsUtils.putValue(
                context = context,
                value = whiteList,
                key = "preview_service_white_list",
                preferencesName = "access_control_config"
            )
        }
    }

    /**
     * PreviewUtils 的按需单例工具类
     */
    object Holder {
        /**
         * 获取 [PreviewUtils] 单例对象
         */
        fun getInstance(): PreviewUtils {
            return lazyInstance.value
        }
    }
}
