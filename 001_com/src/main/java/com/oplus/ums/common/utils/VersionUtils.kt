package com.oplus.ums.common.utils

import android.os.Build

/**
 * The Android version the app runs on (HostLifeObserver registers its process observer from R
 * up). Written from its callers.
 */
object VersionUtils {
    @JvmStatic
    fun sdkInt(): Int = Build.VERSION.SDK_INT
}
