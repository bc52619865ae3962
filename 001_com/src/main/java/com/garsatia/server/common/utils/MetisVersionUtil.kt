package com.garsatia.server.common.utils

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** Metis' (com.oplus.metis) version code, read once until Metis changes. */
object MetisVersionUtil {

    private const val METIS_PACKAGE = "com.oplus.metis"

    @Volatile
    private var version: Long? = null

    /** Metis' version code, -1 without it. */
    @JvmStatic
    fun getVersion(context: Context): Long = version ?: runCatching {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(METIS_PACKAGE, 0))
    }.getOrDefault(-1L).also { version = it }

    /** Forgets the version once the Metis package changes. */
    @JvmStatic
    fun onUpdateApk(packageName: String) {
        if (packageName == METIS_PACKAGE) version = null
    }
}
