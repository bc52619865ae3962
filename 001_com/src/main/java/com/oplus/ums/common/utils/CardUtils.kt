/*
 * Caches the device brand from Build.BRAND for a OnePlus check, and reads system properties,
 * turning any failure into an empty string.
 */
package com.oplus.ums.common.utils

import android.os.Build
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.wrapper.os.SystemProperties

/**
 * description  设备品牌相关工具类
 */
object CardUtils {

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so concurrent first reads may each run the
     * initializer; prepare() lets one thread fill it early.
     */
    val brand = lazy(LazyThreadSafetyMode.NONE) {
        Build.BRAND
    }

    /**
     * 判断设备的品牌是否为OnePlus
     */
    @JvmStatic
    fun isOnePlus() = "OnePlus" == brand.value

    /** Reads the brand once, so that later reads of [brand] find it. */
    @JvmStatic
    fun prepare(): String = brand.value

    /**
     * 读取系统属性
     */
    @JvmStatic
    fun getSystemProperty(prop: String): String {
        LogUtils2.d(tag = "OplusBrandUtil") { "system properties, key=$prop, def=" }
        // Any exception, including the !! check on a null result, is logged and yields "".
        return runCatching {
            val getPropBySdk: String = if (Build.VERSION.SDK_INT >= 34) {
                SystemProperties.get(prop, "")!!
            } else {
                SystemProperties.get(prop, "")!!
            }
            getPropBySdk
        }.onFailure {
            LogUtils2.d(tag = "OplusBrandUtil") { "getSystemPropertiesNative is failed :$it" }
        }.getOrDefault("")
    }
}
