/*
 * Answers feature-support questions from boolean meta-data entries in this app's own manifest,
 * read through PackageManager. Each is* check stores only a true answer in its field, so after a
 * flag reads true it returns at once, while a false answer is looked up again on the next call.
 * The seedling-intent and NordeVia checks need the seedling card key as well as their own key.
 * isServiceSupportMultiInstance adds an OS version check to the multi-instance flag and asks
 * StaticAndDecisionSdk about each service only when both pass.
 */
package com.oplus.ums.content.intent

import android.content.pm.PackageManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk

class SupportHelper {

    companion object {
        private const val KEY_SEEDLING_CARD_SUPPORT = "isSeedlingCardSupport"
        private const val KEY_MULTI_INSTANCE_SUPPORT = "isUmsSupportMultiInstance"
        private const val KEY_FLUID_CLOUD_SUPPORT = "isNordeViaSupport"
        private const val KEY_SEEDLING_INTENT_SUPPORT = "isSeedlingIntentSupport"
    }

    /**
     * Application context from UmsEnv, used only to reach the package manager and this package's
     * name.
     */
    private val context = UmsEnv.applicationContext
    /**
     * Per-flag caches; each starts false and is changed only by its matching is* method.
     */
    private var isSupportMultiInstance = false
    private var isSystemSendIntentSupport = false
    private var isSeedlingSupport = false
    private var isSupportNordeVia = false

    /**
     * Returns one entry per distinct id, so duplicate ids collapse into one key. Example: ids [a,
     * b] with the flag false give {a=false, b=false}. With the flag true on an OS above 15, the
     * map holds whatever the SDK returns.
     */
    fun isServiceSupportMultiInstance(serviceIds: List<String>): HashMap<String, Boolean> {
        val result: HashMap<String, Boolean> = HashMap()
        if (isSupportMultiInstance() && ApplicationUtil.isAboveOsVersion15()) {
            result.putAll(
                StaticAndDecisionSdk.isSupportMultiInstance(
                    serviceIds
                )
            )
        } else {
            serviceIds.forEach {
                result[it] = false
            }
            LogUtils2.w(
                tag = "SupportHelper",
                message = "isServiceSupportMultiInstance is false, isSupportMultiInstance = $isSupportMultiInstance"
            )
        }
        return result
    }

    fun isSupportMultiInstance(): Boolean {
        if (isSupportMultiInstance) {
            LogUtils2.i(
                tag = "SupportHelper",
                message = "finally isSupportMultiInstance cache = true"
            )
            return true
        }
        val result = getBooleanMetaValue(KEY_MULTI_INSTANCE_SUPPORT)
        LogUtils2.i(
            tag = "SupportHelper",
            message = "isSupportMultiInstance = $result"
        )
        // Writing false here leaves the field as it was, so only a true result skips the lookup on
        // later calls.
        isSupportMultiInstance = result
        return result
    }

    fun isSeedlingSupport(): Boolean {
        if (isSeedlingSupport) {
            LogUtils2.i(
                tag = "SupportHelper",
                message = "finally isSeedlingSupport cache = true"
            )
            return true
        }
        val result = getBooleanMetaValue(KEY_SEEDLING_CARD_SUPPORT)
        LogUtils2.i(
            tag = "SupportHelper",
            message = "finally isSeedlingSupport = $result"
        )
        isSeedlingSupport = result
        return result
    }

    fun isSystemSendIntentSupport(): Boolean {
        if (isSystemSendIntentSupport) {
            LogUtils2.i(
                tag = "SupportHelper",
                message = "finally isSystemSendIntentSupport cache = true"
            )
            return true
        }
        // The && short-circuits, so the intent key is read only when the seedling card key is
        // true, and both keys must be true.
        val result = getBooleanMetaValue(KEY_SEEDLING_CARD_SUPPORT) && getBooleanMetaValue(KEY_SEEDLING_INTENT_SUPPORT)
        isSystemSendIntentSupport = result
        LogUtils2.i(
            tag = "SupportHelper",
            message = "finally isSeedlingIntentSupport = $result"
        )
        return result
    }

    fun isSupportNordeVia(): Boolean {
        if (isSupportNordeVia) {
            LogUtils2.i(
                tag = "SupportHelper",
                message = "finally isSupportNordeVia cache = true"
            )
            return true
        }
        // Same pattern as the intent check: the NordeVia key is read only after the seedling card
        // key reads true.
        val result = getBooleanMetaValue(KEY_SEEDLING_CARD_SUPPORT) && getBooleanMetaValue(KEY_FLUID_CLOUD_SUPPORT)
        LogUtils2.i(
            tag = "SupportHelper",
            message = "finally isNordeViaSupport = $result"
        )
        isSupportNordeVia = result
        return result
    }

    /**
     * A missing key gives false from Bundle.getBoolean. Any exception, such as calling getBoolean
     * on a null meta-data Bundle, is logged and becomes false. The final value is logged either
     * way.
     */
    private fun getBooleanMetaValue(metaName: String): Boolean =
        runCatching {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getBoolean(metaName)
        }.onFailure {
            LogUtils2.e(
                tag = "SupportHelper",
                message = "getBooleanMetaValue error",
                throwable = it
            )
        }.getOrDefault(false).apply {
            LogUtils2.i(
                tag = "SupportHelper",
                message = "getBooleanMetaValue, key = $metaName, value = $this"
            )
        }
}
