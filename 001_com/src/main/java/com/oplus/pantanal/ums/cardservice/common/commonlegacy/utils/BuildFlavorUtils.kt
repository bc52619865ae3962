package com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils

import android.content.Context
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.common.env.BuildConfig

/** What the build and the device it runs on offer the card service. */
object BuildFlavorUtils {
    private const val UTRACE_FEATURE = "oplus.software.utrace_enable"

    /** Whether the device declares the utrace app feature. */
    @JvmStatic
    fun isUtraceSupported(context: Context): Boolean =
        AppFeatureProviderUtils.e(context.contentResolver, UTRACE_FEATURE)

    /** Whether the app is built in a beta flavor. */
    @JvmStatic
    fun isBetaBuild(): Boolean = BuildConfig.FLAVOR.contains("beta", ignoreCase = true)
}
