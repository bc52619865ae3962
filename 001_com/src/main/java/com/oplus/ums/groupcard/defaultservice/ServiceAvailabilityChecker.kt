/*
 * Singleton shared by the default-service code. It lazily creates the CardConfigHelper that
 * DefaultServiceHelper uses for card lookups and holds two mutable fields, cachedValue and
 * parseStrategy. It also decides whether an optional service without card config should still be
 * kept.
 */
package com.oplus.ums.groupcard.defaultservice

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.ums.common.parsestrategy.ParseStrategy
import com.oplus.ums.groupcard.defaultservice.utils.CardConfigHelper
import com.oplus.ums.groupcard.defaultservice.utils.isAppHidden

object ServiceAvailabilityChecker {
    val cardConfigHelper by lazy { CardConfigHelper() }
    var cachedValue: ServiceConfigSource? = null
    var parseStrategy: Pair<String, ParseStrategy<*>>? = null

    private const val SERVICE_ID_WEATHER = "536871060"
    private const val WEATHER_PACKAGE_NAME = "com.coloros.weather2"

    fun isServiceAvailable(context: Context, serviceId: String?): Boolean {

        // Only the weather id can return true. It does so when its package is not installed or
        // isAppHidden reports true, and every other id returns false.
        if (serviceId == SERVICE_ID_WEATHER) {
            // 天气应用未安装或被隐藏时保留该服务
            return isAppInstalled(context, WEATHER_PACKAGE_NAME).not().or(WEATHER_PACKAGE_NAME.isAppHidden())
        }
        return false
    }

    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        var installed = false
        try {
            // When the package is absent, getPackageInfo throws NameNotFoundException, leaving
            // installed false.
            pm.getPackageInfo(packageName, 0)
            installed = true
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return installed
    }
}
