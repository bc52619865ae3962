package com.garsatia.server.common.utils

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.ums.common.logger.LogUtils2

/**
 * What the Metis engine (com.oplus.metis) on this device supports, as it declares in its
 * application meta-data. A device without the engine, or an engine that doesn't declare a
 * capability, supports none of it.
 */
object MetisSceneChecker {

    private const val TAG = "MetisSceneChecker"
    private const val METIS_PACKAGE = "com.oplus.metis"

    /** Metis sends scene lists beside the intent lists, and decides with them. */
    @JvmStatic
    fun isSupported(context: Context): Boolean = readFlag(context, "isSupportSceneDecision")

    /** Metis keeps persistent (long-lived) services in its scene results. */
    @JvmStatic
    fun isPersistentSupported(context: Context): Boolean = readFlag(context, "isSupportPersistent")

    /** Metis takes the user's negative feedback on services into its decision. */
    @JvmStatic
    fun isNegativeFeedbackSupported(context: Context): Boolean = readFlag(context, "isSupportNegativeFeedback")

    /** Metis decides the services itself: the intent lists that it sends name them. */
    internal fun isServiceDecisionDone(context: Context): Boolean = readFlag(context, "isSupportServiceDecision")

    private fun readFlag(context: Context, key: String): Boolean = try {
        context.packageManager.getApplicationInfo(METIS_PACKAGE, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(key, false) ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        LogUtils2.info(TAG, "$METIS_PACKAGE not found, $key is false")
        false
    }
}
