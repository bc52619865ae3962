package com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.garsatia.server.connect.BuildConfig

/** What the build and the device it runs on offer the card service. */
object BuildFlavorUtils {
    private const val UTRACE_FEATURE = "oplus.software.utrace_enable"

    /** Whether the device declares the utrace app feature. */
    @JvmStatic
    fun isUtraceSupported(context: Context): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(context.contentResolver, UTRACE_FEATURE)

    /** The app's build type, its APP_BUILD_TYPE meta-data ("debug", "oapm", "release"); empty once read without one. */
    @Volatile
    @JvmStatic
    var flavor: String? = null

    /** Reads the app's build type into [flavor]. */
    @JvmStatic
    fun loadFlavor(context: Context) {
        flavor = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("APP_BUILD_TYPE")
        }.getOrNull() ?: ""
    }

    /** Whether the app is built in a beta flavor. */
    @JvmStatic
    fun isBetaBuild(): Boolean = BuildConfig.FLAVOR.contains("beta", ignoreCase = true)
}
