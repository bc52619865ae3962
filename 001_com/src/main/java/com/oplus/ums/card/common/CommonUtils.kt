/*
 * Answers package queries by delegating to a CardProxyApi and a HiddenPackageStore, both injected
 * from Koin and resolved on first use. Null package names get defaults (0 or false) without a
 * proxy call. isPackageBlocked combines the hidden store with the proxy's enabled, card and flag
 * answers.
 */
package com.oplus.ums.card.common

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.common.proxy.CardProxyApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CommonUtils : KoinComponent {
    private const val TAG = "CommonUtils"

    private val proxyLazy: CardProxyApi by inject()
    private val observerLazy: HiddenPackageStore by inject()

    val proxyManager: CardProxyApi
        get() = proxyLazy

    @JvmStatic
    fun getPackageLong(packageName: String?): Long {
        // A null name returns 0 without querying the proxy.
        return packageName?.let { proxyManager.getDuration(it) } ?: 0L
    }

    @JvmStatic
    fun getPackageBoolean(packageName: String, metaName: String, defaultValue: Boolean): Boolean {
        // When extras are missing, the null-safe chain also falls back to defaultValue.
        return proxyManager.getExtras(packageName)?.getBoolean(metaName, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getPackageInt(defaultValue: Int, packageName: String, metaName: String): Int {
        return proxyManager.getExtras(packageName)?.getInt(metaName, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getPackageProxy(packageName: String): CardProxy? {
        return proxyManager.getProxy(packageName)
    }

    fun getReceiverInfo(context: Context?, componentName: ComponentName): ActivityInfo? {
        // Any exception from the package manager, such as an unknown component, is caught, logged,
        // and turned into null. A null context also yields null.
        val result = runCatching {
            context?.packageManager?.let {
                // Android 13 added the ComponentInfoFlags overload. Older releases take the plain
                // int flag.
                if (VersionUtils2.isAndroid13OrLater()) {
                    it.getReceiverInfo(componentName,
                        PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                } else {
                    it.getReceiverInfo(componentName, PackageManager.GET_META_DATA)
                }
            }
        }
        result.onFailure {
            CardLogger.errorWithThrowable(TAG, "getReceiverInfo failed", it)
        }
        return result.getOrNull()
    }

    @JvmStatic
    fun isPackageBlocked(packageName: String?): Boolean {
        val isHidden = observerLazy.isPackageHidden(packageName)
        CardLogger.debugLazy(TAG, HiddenPackageLog(isHidden, packageName))
        // A hidden package is blocked no matter what the proxy says.
        if (isHidden) {
            return true
        }
        var isDisabled = false
        // A package that is blank or not flagged is never blocked here. A flagged package is
        // blocked only when it is disabled and has no card. Example: flagged, disabled, hasCard
        // true gives false.
        if (!packageName.isNullOrBlank() && isKnownPackage(packageName)) {
            isDisabled = !proxyManager.isEnabled(packageName)
            if (isDisabled) {
                isDisabled = !proxyManager.hasCard(packageName)
            }
        }
        CardLogger.debugLazy(TAG, DisabledPackageLog(isDisabled, packageName))
        return isDisabled
    }

    /** Whether the package declares the Apollo authentication flag in its meta-data. */
    @JvmStatic
    fun isApolloAuthentication(packageName: String): Boolean =
        getPackageBoolean(packageName, "apollo_authentication", false)

    @JvmStatic
    fun isKnownPackage(packageName: String?): Boolean {
        return packageName?.let { proxyManager.isFlagSet(it) } ?: false
    }

    @JvmStatic
    fun isCardPackage(packageName: String?): Boolean {
        // The result is true when the package is enabled or has a card. A null name gives false.
        return packageName?.let { proxyManager.isEnabled(it) } == true || packageName?.let { proxyManager.hasCard(it) } == true
    }

    /** True when [packageName] is installed for this user. */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for an absent package. Flags 0 request no
        // extra details.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
