/*
 * Wraps the platform PackageManager and the vendor freeze API. Most lookups catch exceptions, log
 * them and return an empty list, false or null instead. The PackageManager is fetched from the
 * injected Context on first use and then reused. Calls that take flags choose, through
 * VersionUtils2, between the Android 13 flag-object overload and the deprecated int overload.
 * getApplicationBrief and getOblaRo2 copy the needed fields out of ApplicationInfo and PackageInfo
 * into plain records.
 */
package com.oplus.ums.card.common.proxy

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.heytap.addon.content.pm.OplusPackageManager
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.joinNonEmpty
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PackageManagerWrapper : KoinComponent {

    private val context: Context by inject()
    /**
     * Resolved once, on the first getPackageManager call, not at construction.
     */
    private val packageManagerLazy: Lazy<PackageManager> = lazy { context.packageManager }

    fun checkPermission(permission: String, packageName: String): Int {
        CardLogger.debugLazy(LOG_TAG) { "checkPermission: $permission, $packageName" }
        // This call is not wrapped, so a failure reaches the caller; hasComponentSafePermission
        // catches it.
        return getPackageManager().checkPermission(permission, packageName)
    }

    fun getPackageManager(): PackageManager {
        return packageManagerLazy.value
    }

    fun queryWidgetCardReceivers(packageName: String?): List<ResolveInfo> {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
            // With no package, the intent is left unrestricted, so the query returns matching
            // receivers from all apps.
            if (packageName.isNullOrBlank()) {
                CardLogger.debugLazy(LOG_TAG) { "queryWidgetEventReceivers without package" }
            } else {
                setPackage(packageName)
                CardLogger.debugLazy(LOG_TAG) { "queryWidgetEventReceivers with package: $packageName" }
            }
        }
        return try {
            // API 33 and later take a ResolveInfoFlags object; both branches ask for
            // GET_RECEIVERS.
            if (VersionUtils2.isAndroid13OrLater()) {
                getPackageManager().queryBroadcastReceivers(intent, PackageManager.ResolveInfoFlags.of(PackageManager.GET_RECEIVERS.toLong()))
            } else {
                @Suppress("DEPRECATION")
                getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RECEIVERS)
            }
        } catch (throwable: Throwable) {
            CardLogger.warnWithThrowable(LOG_TAG, "queryWidgetCardReceivers failure,", throwable)
            // Any failure gives an empty list, which callers cannot tell apart from a package that
            // has no such receivers.
            listOf()
        }
    }

    fun isPackageFreeze(packageName: String): Boolean {
        // Without the freeze feature, every package reports unfrozen and the vendor API is never
        // called.
        if (!FeatureOption.isAppFreezeSupported) {
            return false
        }
        val isFrozen = runCatching {
            // Only the current user's state is checked. Any other state value, or an exception,
            // counts as not frozen.
            OplusPackageManager(context).getOplusFreezePackageState(packageName, UserHandleProxy.myUserId()) ==
                OplusPackageManager.STATE_OPLUS_FREEZE_FREEZED
        }.onFailure {
            CardLogger.warn(LOG_TAG, "getOplusFreezePackageState error:$it")
        }.getOrDefault(false)
        CardLogger.debugLazy(LOG_TAG) { "isPackageFreeze: $packageName, $isFrozen" }
        return isFrozen
    }

    fun hasComponentSafePermission(packageName: String): Boolean {
        return runCatching {
            // The || short-circuits, so a later permission is checked only when the earlier ones
            // are not granted. An exception in any check makes the whole result false.
            checkPermission("oplus.permission.OPLUS_COMPONENT_SAFE", packageName) == PackageManager.PERMISSION_GRANTED ||
                checkPermission("oppo.permission.OPPO_COMPONENT_SAFE", packageName) == PackageManager.PERMISSION_GRANTED ||
                checkPermission("com.oplus.permission.safe.ASSISTANT", packageName) == PackageManager.PERMISSION_GRANTED
        }.onFailure {
            CardLogger.error(LOG_TAG, "hasComponentSafePermission fail: ${it.message}", false)
        }.getOrDefault(false)
    }

    fun getApplicationBrief(packageName: String?): ApplicationBrief? {
        if (packageName.isNullOrEmpty()) {
            return null
        }
        val info = runCatching {
            if (VersionUtils2.isAndroid13OrLater()) {
                getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                @Suppress("DEPRECATION")
                getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            }
        }.onFailure {
            CardLogger.error(LOG_TAG, "getApplicationInfo, exception: ${it.message}", false)
        }.getOrNull() ?: return null
        // label holds the label resource id, not the text. metaData is null when the app declares
        // none.
        return ApplicationBrief(
            packageName = info.packageName,
            label = info.labelRes,
            flags = info.flags,
            enabled = info.enabled,
            metaData = info.metaData
        )
    }

    fun getOblaRo2(packageName: String?): CardProxy? {
        if (packageName.isNullOrEmpty()) {
            return null
        }
        // Failures, such as a package that is not installed, are logged only at debug level and
        // give null.
        val info = runCatching {
            if (VersionUtils2.isAndroid13OrLater()) {
                getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
            } else {
                @Suppress("DEPRECATION")
                getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA)
            }
        }.onFailure { throwable ->
            CardLogger.debugLazy(LOG_TAG) { "getPackageInfo, exception: ${throwable.message}" }
        }.getOrNull() ?: return null
        // applicationInfo may be null, which leaves uid at -1 and the metadata parts null.
        val metaData = info.applicationInfo?.metaData
        val infoPackageName = info.packageName
        val uid = info.applicationInfo?.uid ?: -1
        val versionName = info.versionName
        // Each part is passed as a lambda. A metadata value is converted with toString, and a
        // missing key or missing metadata gives null for that part.
        val version = "_".joinNonEmpty(
            { versionName },
            { metaData?.get("versionCommit")?.toString() },
            { metaData?.get("versionDate")?.toString() }
        )
        val versionCode = info.longVersionCode
        // The later of first install and last update time, -1 if unavailable.
        val lastUpdateTime = runCatching {
            val firstInstallTime = info.firstInstallTime
            val updateTime = info.lastUpdateTime
            CardLogger.debugLazy(LOG_TAG) {
                "getAppLastUpdateTime: ${info.packageName}, firstInstallTime=$firstInstallTime, lastUpdateTime=$updateTime"
            }
            // For example, a first install at 1000 and a last update at 5000 give 5000.
            maxOf(firstInstallTime, updateTime)
        }.onFailure {
            CardLogger.errorWithThrowable(LOG_TAG, "getAppLastUpdateTime, err,", it)
        }.getOrDefault(-1L)
        return CardProxy(
            packageName = infoPackageName,
            versionName = version,
            versionCode = versionCode,
            lastUpdateTime = lastUpdateTime,
            uid = uid
        )
    }

    companion object {
        private const val LOG_TAG = "PackageManagerWrapper"
    }
}
