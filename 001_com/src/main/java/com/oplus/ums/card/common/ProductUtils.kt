/*
 * Reads device traits from system properties and package-manager features and caches each on first
 * use. These traits are device type (tablet or phone), OS type (full, heated light or light),
 * brand with fallbacks, and the build device code.
 */
package com.oplus.ums.card.common

import android.content.pm.PackageManager
import com.oplus.ums.card.common.log.CardLogger

/**
 * 获取系统属性
 */
object ProductUtils  {
    const val TAG = "ProductUtils"

    private const val DEVICE_TYPE_FLAG = "ro.build.characteristics"
    private const val DEVICE_TYPE_PHONE = "PHONE"
    private const val DEVICE_TYPE_TABLET = "TABLET"
    private const val ISSUPPORT_GP_FULL = "oplus.software.support_gp.product_full"
    private const val ISSUPPORT_GP_LIGHT_H = "oplus.software.support_gp.product_light_h"
    private const val ISSUPPORT_GP_LIGHT = "oplus.software.support_gp.product_light"
    private const val OS_TYPE_FULL = "FULL"
    private const val OS_TYPE_HEATED_LIGHT = "LIGHT_H"
    private const val OS_TYPE_LIGHT = "LIGHT"
    private const val PROP_PRODUCT_BRAND = "ro.product.brand"
    private const val PROP_PRODUCT_BRAND_SUB = "ro.product.brand.sub"

    private lateinit var sDeviceType: String

    /**
     * 获取当前设备类型
     */
    @JvmStatic
    fun getDeviceType(): String {
        // The property is read once, and an empty result is cached too, so each later call logs
        // the warning and returns PHONE.
        if (!::sDeviceType.isInitialized) {
            sDeviceType = SystemPropertiesProxy.getString(DEVICE_TYPE_FLAG)
        }
        if (sDeviceType.isEmpty()) {
            CardLogger.logWarn(TAG, "sDeviceType isEmpty!")
            return DEVICE_TYPE_PHONE
        }
        return when {
            // Matching is case-sensitive, so only a lowercase "tablet" anywhere in the value
            // yields TABLET.
            sDeviceType.contains("tablet", ignoreCase = false) -> DEVICE_TYPE_TABLET
            else -> DEVICE_TYPE_PHONE
        }
    }

    /**
     * 获取手机操作系统类型
     *
     * @return FULL、LIGHT_H 或 LIGHT
     */
    private var osType: String? = null

    @JvmStatic
    fun getOsType(): String {
        if (osType == null) {
            val pm: PackageManager = Injector.context.getPackageManager()
            // Features are checked from full down to light and the first one present wins, so a
            // device with both the full and light flags is FULL.
            osType = if (pm.hasSystemFeature(ISSUPPORT_GP_FULL)) {
                OS_TYPE_FULL
            } else if (pm.hasSystemFeature(ISSUPPORT_GP_LIGHT_H)) {
                OS_TYPE_HEATED_LIGHT
            } else if (pm.hasSystemFeature(ISSUPPORT_GP_LIGHT)) {
                OS_TYPE_LIGHT
            } else {
                // With no flag the getter returns FULL without caching it, so the features are
                // checked again on the next call.
                return OS_TYPE_FULL
            }
        }
        return osType!!
    }

    private lateinit var sBrand: String

    /**
     * 获取手机品牌
     */
    @JvmStatic
    val brand: String
        get() {
            if (!::sBrand.isInitialized) {
                // The brand falls back from the main property to the sub-brand property, then to a
                // fixed default when both are empty.
                var brand = SystemPropertiesProxy.getString(PROP_PRODUCT_BRAND)
                if (brand.isEmpty()) {
                    brand = SystemPropertiesProxy.getString(PROP_PRODUCT_BRAND_SUB)
                }
                if (brand.isEmpty()) {
                    brand = "OPLUS"
                }
                sBrand = brand
                CardLogger.logDebug(TAG, "getPhoneBrand brand $brand")
            }
            return sBrand
        }

    /**
     * The device's project (build device) code, which the preset card limits list.
     */
    @JvmStatic
    fun getDeviceProjectCode(): String = android.os.Build.DEVICE ?: ""
}
