package com.garsatia.server.common.utils

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What this device supports of the bottom cards, as Metis (com.oplus.metis) and the scene service
 * (com.coloros.sceneservice) declare it in their application meta-data: the M4 bottom cards when
 * both declare them, the 24M4 substitute mode when both declare it. The answers are read once and
 * read again after either package changes.
 */
object DeviceSupportUtil {

    /** Told when Metis or the scene service is installed, updated or removed. */
    interface PackageChangeCallback {
        fun onPackageChanged(packageName: String)
    }

    private const val TAG = "DeviceSupportUtil"
    private const val METIS_PACKAGE = "com.oplus.metis"
    private const val SCENE_SERVICE_PACKAGE = "com.coloros.sceneservice"
    private const val KEY_M4_BOTTOM_CARD = "isSupportM4BottomCard"
    private const val KEY_SUBSTITUTE_24M4 = "substituteEnhance24M4"

    @JvmField
    val isObtainFromMetisFinished = AtomicBoolean(false)

    @Volatile
    var isMetisSupportM4BottomCard = false

    @JvmField
    val isObtainFromSceneServiceFinished = AtomicBoolean(false)

    @Volatile
    var isSceneServiceSupportM4BottomCard = false

    @Volatile
    var lastSupportStatus: Boolean? = null

    @Volatile
    var changeListener: PackageChangeCallback? = null

    /** A device that shows the M4 bottom cards: the main and sub-domain switches don't bind it. */
    @JvmStatic
    fun isSupported(context: Context): Boolean = isSupportM4BottomCard(context)

    @JvmStatic
    fun isSupportM4BottomCard(context: Context): Boolean {
        if (!isObtainFromMetisFinished.get()) {
            isMetisSupportM4BottomCard = readFlag(context, METIS_PACKAGE, KEY_M4_BOTTOM_CARD)
            isObtainFromMetisFinished.set(true)
        }
        if (!isObtainFromSceneServiceFinished.get()) {
            isSceneServiceSupportM4BottomCard = readFlag(context, SCENE_SERVICE_PACKAGE, KEY_M4_BOTTOM_CARD)
            isObtainFromSceneServiceFinished.set(true)
        }
        val status = isMetisSupportM4BottomCard && isSceneServiceSupportM4BottomCard
        lastSupportStatus = status
        LogUtils2.logLazy(TAG) { "[isSupportM4BottomCard] metis:$isMetisSupportM4BottomCard, " +
            "sceneService:$isSceneServiceSupportM4BottomCard" }
        return status
    }

    /** A 24M4 device: the bottom cards come from the substitute config. */
    @JvmStatic
    fun is24M4(context: Context): Boolean = readFlag(context, METIS_PACKAGE, KEY_SUBSTITUTE_24M4) &&
        readFlag(context, SCENE_SERVICE_PACKAGE, KEY_SUBSTITUTE_24M4)

    @JvmStatic
    fun isSubstituteMode(context: Context): Boolean = is24M4(context)

    /** Checks the substitute mode again, after Metis or the scene service changed. */
    @JvmStatic
    fun checkSubstituteMode(context: Context): Boolean = is24M4(context)

    /** Forgets what Metis or the scene service declared once either package changes. */
    @JvmStatic
    fun refresh(packageName: String) {
        if (packageName != METIS_PACKAGE && packageName != SCENE_SERVICE_PACKAGE) {
            return
        }
        LogUtils2.logLazy(TAG) { "update isSupportM4BottomCard..." }
        if (packageName == METIS_PACKAGE) {
            isObtainFromMetisFinished.set(false)
        } else {
            isObtainFromSceneServiceFinished.set(false)
        }
        changeListener?.onPackageChanged(packageName)
    }

    internal fun readFlag(context: Context, packageName: String, key: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(key, false) ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        LogUtils2.info(TAG, "$packageName not found, $key is false")
        false
    }
}
