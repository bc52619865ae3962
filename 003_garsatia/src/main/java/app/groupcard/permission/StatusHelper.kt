/*
 * Answers device and configuration questions: which statement action to launch for the current
 * advice host, whether a settings flag or sell mode is on, and whether the device counts as
 * combined, export, or needing the advice switch removed. The combined, export and switch answers
 * read metadata declared by other installed apps and memoize the result in this object's fields
 * until clear is called. Except in isCombineVersion, a thrown lookup is logged and reported as
 * false rather than propagated.
 */
package app.groupcard.permission

import android.content.Context
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.groupcard.plugin.utils.GCPLog
import device.DeviceCheck
import settings.SettingsAccess
import app.groupcard.broadcast.AdviceHostHelper
import app.groupcard.broadcast.BuildFeatures

/**
 * Process-wide holder of lookups. The three caches are plain fields with no locking; once set they
 * stay until [clear], so a later change in the queried apps is not seen before that.
 */
object StatusHelper {

    /**
     * Null means not yet computed; a stored true or false is returned as is by isCombineVersion.
     */
    private var combineVersionCache: Boolean? = null
    private var breenoAdviceCache: Boolean? = null
    private var exportCache: Boolean? = null

    /**
     * Maps the host package reported by AdviceHostHelper to an intent action; any package other
     * than the two listed falls back to the plain action.
     */
    fun getAdviceStatementAction(context: Context): String {
        return when (AdviceHostHelper.getAdvicePackage(context)) {
            "com.oplus.garsatia.ums" -> "com.oplus.assistant.ACTION_ENTER_ADVICE_STATEMENT.combine.external.ums"
            "com.coloros.sceneservice" -> "com.oplus.assistant.ACTION_ENTER_ADVICE_STATEMENT.combine.external.pas"
            else -> "com.oplus.assistant.ACTION_ENTER_ADVICE_STATEMENT"
        }
    }

    /** Forgets the cached lookups, so the next calls query the apps again. */
    fun clear() {
        combineVersionCache = null
        breenoAdviceCache = null
        exportCache = null
    }

    fun getAdvicePackage(context: Context): String {
        return AdviceHostHelper.getAdvicePackage(context)
    }

    /**
     * Reads an integer from the chosen settings table with default 0; only the value 1 counts as
     * on, so 2 or a missing key gives false, and a thrown read is logged and gives false.
     */
    fun getEnhanceServiceState(context: android.content.Context, name: String, area: SettingsArea): Boolean {
        return runCatching {
            when (area) {
                SettingsArea.Secure -> SettingsAccess.Secure.getInt(context.getContentResolver(), name, 0)
                SettingsArea.System -> SettingsAccess.System.getInt(context.getContentResolver(), name, 0)
            } == 1
        }.onFailure {
            GCPLog.loge("StatusHelper", "getEnhanceServiceState fail: $it")
        }.getOrDefault(false)
    }

    fun getSellModeStatus(context: Context): Boolean {
        // Stays false if either feature query throws; the result is logged on each call and never
        // cached.
        var status = false
        runCatching {
            status = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pms_sellmode") ||
                    context.packageManager.hasSystemFeature("oppo.specialversion.exp.sellmode")
        }.onFailure {
            GCPLog.loge("StatusHelper", "getSellModeStatus fail: $it")
        }
        GCPLog.logd("StatusHelper", "getSellModeStatus status: $status")
        return status
    }

    fun isCombineVersion(context: Context): Boolean {
        combineVersionCache?.let {
            return it
        }
        // A true device check wins outright: it is cached and returned without reading any app
        // metadata.
        var isCombineVersion: Boolean = DeviceCheck.isCombineDevice()
        if (isCombineVersion) {
            combineVersionCache = true
            return true
        }
        if (DeviceCheck.isAdviceCombineSupported()) {
            // Both apps must declare the flag true; if the first is false the second is never
            // read, and the value stays the false from the device check.
            val queryResult = context.getMetaDataFromApp("com.coloros.assistantscreen", "advice_combine", Boolean::class, false)
            if (queryResult) {
                isCombineVersion = context.getMetaDataFromApp("com.coloros.sceneservice","advice_combine",Boolean::class, false)
            }
        }
        // False is cached too, so the device checks and metadata reads run once until clear.
        combineVersionCache = isCombineVersion
        GCPLog.logd("StatusHelper", "isCombineVersion $combineVersionCache")
        return isCombineVersion
    }

    fun isExport(context: Context): Boolean {
        exportCache?.let {
            return it
        }
        // The cache is written only when the read succeeds; after a failure false is returned but
        // nothing is stored, so the next call queries again.
        return runCatching {
            val queryResult = context.getMetaDataFromApp(
                "com.oplus.garsatia.ums",
                "IS_EXPORT",
                Boolean::class,
                false
            )
            GCPLog.logd("StatusHelper", "isExport, queryResult: $queryResult")
            exportCache = queryResult
            queryResult
        }.onFailure {
            GCPLog.loge("StatusHelper", "isExport error:${it.message}")
        }.getOrDefault(false)
    }

    fun shouldRemoveBreenoAdviceSwitch(context: Context): Boolean {
        breenoAdviceCache?.let {
            return it
        }
        // Excluded builds cache false without reading any metadata.
        if (BuildFeatures.isExcludedVersion()) {
            breenoAdviceCache = false
            return breenoAdviceCache as Boolean
        }
        return runCatching {
            val metisQueryResult = context.getMetaDataFromApp(
                "com.oplus.metis",
                "substituteEnhance24M4",
                Boolean::class,
                false
            )
            val sceneServiceQueryResult = context.getMetaDataFromApp(
                "com.coloros.sceneservice",
                "substituteEnhance24M4",
                Boolean::class,
                false
            )
            GCPLog.logd(
                "StatusHelper",
                "shouldRemoveBreenoAdviceSwitchStatus,metisSubstituteEnhance:$metisQueryResult,sceneServiceSubstituteEnhance:$sceneServiceQueryResult"
            )
            // Both apps must set the flag: for example true from the first and false from the
            // second gives false, which is cached like a true result.
            breenoAdviceCache = metisQueryResult && sceneServiceQueryResult
            breenoAdviceCache as Boolean
        }.onFailure {
            GCPLog.loge("StatusHelper", "shouldRemoveBreenoAdviceSwitchStatus error:${it.message}")
        }.getOrDefault(false)
    }
}
