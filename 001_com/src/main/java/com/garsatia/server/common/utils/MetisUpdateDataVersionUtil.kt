package com.garsatia.server.common.utils

import android.content.Context

/**
 * What Metis (com.oplus.metis) declares in its application meta-data of the data updates of the
 * cards it asked for: read once, and again after Metis changes.
 */
object MetisUpdateDataVersionUtil {
    private const val METIS_PACKAGE = "com.oplus.metis"

    @Volatile
    private var supportUpdate: Boolean? = null

    @Volatile
    private var dataVersionUpdated: Boolean? = null

    @JvmStatic
    fun isSupportUpdate(context: Context): Boolean = supportUpdate
        ?: DeviceSupportUtil.readFlag(context, METIS_PACKAGE, "isSupportUpdate").also { supportUpdate = it }

    @JvmStatic
    fun isDataVersionUpdated(context: Context): Boolean = dataVersionUpdated
        ?: DeviceSupportUtil.readFlag(context, METIS_PACKAGE, "isDataVersionUpdated").also { dataVersionUpdated = it }

    /** Forgets what Metis declared once its package changes. */
    @JvmStatic
    fun onUpdateApk(packageName: String) {
        if (packageName != METIS_PACKAGE) return
        supportUpdate = null
        dataVersionUpdated = null
    }
}
