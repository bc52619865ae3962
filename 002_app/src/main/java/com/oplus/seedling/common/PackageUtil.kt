package com.oplus.seedling.common

import android.content.Context
import android.content.pm.PackageManager

object PackageUtil {
    /** A boolean that an installed package declares in its application meta-data, [default] when it declares none. */
    @JvmStatic
    fun getBooleanConfig(context: Context, packageName: String, key: String, default: Boolean): Boolean = runCatching {
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(key, default) ?: default
    }.getOrDefault(default)
}
