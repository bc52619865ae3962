/*
 * Keeps shared preferences up to date with what the assistant and scene service packages declare
 * in their manifest meta-data, and with which subdomains the scene service (or the advice provider
 * on an advice host) has granted through a content-provider call. Only two subdomains are gated.
 * The check methods read these cached preference values and let any other subdomain pass.
 * registerContentObserver starts a background refresh of all three values and then watches the
 * grant URI. On a change, the observer queries the grants again before it invokes the stored
 * callback. checkPackageChanged refreshes the package that changed in the same order.
 */
package com.garsatia.server.repository.util

import app.advice.BreenoAdviceUtils
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.content.servicecore.core.DecisionStoreResetAction
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object SubdomainAuthenticationUtil {

    /**
     * Only these subdomains are gated. checkMetaData, checkMetaDataAndAuth and
     * checkSceneserviceMeta return true for any other subdomain.
     */
    private val supportedSubdomains = listOf("repayment", "living_expense_payment_reminder")

    /**
     * The scene service URI is the default. assistantUri replaces it when the app runs as the
     * advice host, both for the query and for the observer.
     */
    private val sceneserviceUri =
        Uri.parse("content://com.oplus.sceneservice.provider.subdomain.permission")
    private val assistantUri =
        Uri.parse("content://com.oplus.advice.provider.subdomain.permission")
    private const val METHOD_NAME = "querySubdomainPermission"
    /**
     * Set by registerContentObserver and invoked by the observer after the grants are queried
     * again. It stays null until registration, so no callback runs before then.
     */
    private var changeCallback: (() -> Any?)? = null

    private val sceneserviceObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            LogUtils2.info("SubdomainAuthenticationUtil", "sceneserviceObserver onChange")
            // The query runs in a coroutine off the notifying thread. The callback runs after it
            // in the same coroutine, so it sees the freshly stored grants.
            CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
                querySceneserviceSupport()
                changeCallback?.invoke()
            }
        }
    }

    /**
     * 查询子域订阅权限，并保存已授权的子域列表
     */
    fun querySceneserviceSupport() {
        LogUtils2.info("SubdomainAuthenticationUtil", "queryFromSceneservice3")
        // Any failure is swallowed and the result is discarded. The stored grants then stay as
        // they were, and the end log still prints.
        runCatching {
            var uri = sceneserviceUri
            var authority = "com.oplus.sceneservice.provider.subdomain.permission"
            if (BreenoAdviceUtils.isUmsAdviceHost(AppContextHolder.getInstance())) {
                uri = assistantUri
                authority = "com.oplus.advice.provider.subdomain.permission"
            }
            // The result is null when no provider is found for the URI, and then nothing is
            // stored. use closes the client after the call.
            val bundle = AppContextHolder.getInstance()
                .contentResolver.acquireUnstableContentProviderClient(uri)?.use { client ->
                client.call(authority, METHOD_NAME, null, null)
            }
            LogUtils2.info(
                "SubdomainAuthenticationUtil",
                "queryFromSceneservice bundle $bundle，" +
                    " keyset:${bundle?.keySet()?.size}"
            )
            // A non-null but empty bundle stores an empty string, which clears any previously
            // stored grants.
            if (bundle != null) {
                val trueKeys = mutableListOf<String>()
                for (key in bundle.keySet()) {
                    // Bundle.getBoolean gives false for a value that is not a boolean, so such
                    // keys count as not granted.
                    val value = bundle.getBoolean(key)
                    LogUtils2.info("SubdomainAuthenticationUtil", "Key: $key, Value: $value")
                    if (value) {
                        trueKeys.add(key)
                    }
                }
                // For example, {repayment=true, living_expense_payment_reminder=false} is stored
                // as "repayment".
                val supportedString = trueKeys.joinToString(",")
                SharedPrefsUtils.putValue(
                    AppContextHolder.getInstance(),
                    "supportSubDomains",
                    supportedString
                )
            }
        }
        LogUtils2.info("SubdomainAuthenticationUtil", "queryFromSceneservice end")
    }

    /**
     * 获取到当前支持订阅的meta-data
     */
    @JvmStatic
    @Synchronized
    fun checkMetaData(subdomain: String): Boolean {
        LogUtils2.debug("SubdomainAuthenticationUtil") { "checkMetaData $subdomain" }
        // Subdomains outside the gated list pass without any preference lookup.
        if (!supportedSubdomains.contains(subdomain)) {
            return true
        }
        val sceneserviceSupport: Boolean = checkSceneserviceMeta(subdomain)
        LogUtils2.info("SubdomainAuthenticationUtil", "checkMetaData sceneserviceSupport:$sceneserviceSupport")
        var assistantSupport = true
        // When the assistant is not available, its side counts as supporting. Otherwise it reads
        // the stored meta-data flag and treats a missing value as false.
        if (AccessUtil.isAssistantAvailable()) {
            assistantSupport = SharedPrefsUtils.getValue(
                AppContextHolder.getInstance(),
                "assistant_supportAuthMetaData",
                false
            ) as Boolean? ?: false
        }
        LogUtils2.info(
            "SubdomainAuthenticationUtil",
            "checkMetaData assistantSupport:$assistantSupport"
        )
        // Both the scene service and the assistant must declare support. Unlike
        // checMetaDataAndAuth, the stored grants are not consulted here.
        return sceneserviceSupport && assistantSupport
    }

    /**
     * 获取到当前是否订阅过该meta-data,及当前获取过的订阅权限。
     */
    @JvmStatic
    @Synchronized
    fun checkMetaDataAndAuth(subdomain: String?): Boolean {
        // A null subdomain passes, just like an ungated one.
        if (subdomain == null) {
            return true
        }
        if (!supportedSubdomains.contains(subdomain)) {
            return true
        }
        val sceneserviceSupport: Boolean = checkSceneserviceMeta(subdomain)
        LogUtils2.info("SubdomainAuthenticationUtil", "checkMetaDataAndAuth sceneserviceSupport:$sceneserviceSupport")
        var assistantSupport = true
        if (AccessUtil.isAssistantAvailable()) {
            assistantSupport = SharedPrefsUtils.getValue(
                AppContextHolder.getInstance(),
                "assistant_supportAuthMetaData",
                false
            ) as Boolean? ?: false
        }
        LogUtils2.info("SubdomainAuthenticationUtil", "checkMetaDataAndAuth assistantSupport:$assistantSupport")
        // This is the comma-joined grant list written by querySceneserviceSupport. A missing value
        // reads as an empty string, which fails every gated subdomain.
        val supportSubdomains = SharedPrefsUtils.getValue(
            AppContextHolder.getInstance(),
            "supportSubDomains",
            ""
        ) as String? ?: ""
        LogUtils2.info("SubdomainAuthenticationUtil", "checkMetaDataAndAuth supportSubdomains:$supportSubdomains")
        // This is a substring test on the joined string, so
        // "repayment,living_expense_payment_reminder" yields true for "repayment".
        val authState = supportSubdomains.contains(subdomain)
        return sceneserviceSupport && assistantSupport && authState
    }

    @JvmStatic
    fun checkSceneserviceMeta(subdomain: String): Boolean {
        return if (supportedSubdomains.contains(subdomain)) {
            // This is the raw meta-data string saved by queryMetaDataFromSceneservice, also tested
            // by substring containment.
            val sceneserivcesSupportList = SharedPrefsUtils.getValue(
                AppContextHolder.getInstance(),
                "sceneservice_supportAuthMetaData",
                ""
            ) as String? ?: ""
            LogUtils2.info("SubdomainAuthenticationUtil", "checkSceneserviceMeta sceneserviceSupportList:$sceneserivcesSupportList")
            sceneserivcesSupportList.contains(subdomain)
        } else {
            true
        }
    }

    @Synchronized
    @JvmStatic
    fun queryMetaDataFromAssistant() {
        // When the assistant is unavailable, nothing is queried and the previously stored flag is
        // left as it is.
        if (!AccessUtil.isAssistantAvailable()) return
        try {
            val app = AppContextHolder.getInstance()
                .packageManager.getApplicationInfo(
                "com.coloros.assistantscreen",
                PackageManager.GET_META_DATA
            )
            // A missing package or missing meta-data throws, and the catch below logs it without
            // touching the stored flag. A missing key reads as false.
            val support = app.metaData.getBoolean("supportSubDomainAuthorization")
            LogUtils2.info("SubdomainAuthenticationUtil", "queryMetaDataFromAssistant support:$support")
            SharedPrefsUtils.putValue(
                AppContextHolder.getInstance(),
                "assistant_supportAuthMetaData",
                support
            )
        } catch (e: Throwable) {
            LogUtils2.error("SubdomainAuthenticationUtil", "queryMetaDataFromAssistant error:${e.message}")
        }
    }

    @Synchronized
    @JvmStatic
    fun queryMetaDataFromSceneservice() {
        try {
            val app = AppContextHolder.getInstance()
                .packageManager.getApplicationInfo(
                "com.coloros.sceneservice",
                PackageManager.GET_META_DATA
            )
            // getString returns null when the key is absent. That null is what gets stored, which
            // later reads back as an empty list.
            val supportList = app.metaData.getString("subDomainAuthorizationList")
            LogUtils2.info("SubdomainAuthenticationUtil", "queryMetaDataFromSceneservice support list:$supportList")
            SharedPrefsUtils.putValue(
                AppContextHolder.getInstance(),
                "sceneservice_supportAuthMetaData",
                supportList
            )
        } catch (e: Throwable) {
            LogUtils2.error("SubdomainAuthenticationUtil", "queryMetaDataFromSceneservice error:${e.message}")
        }
    }

    /**
     * When the assistant or the scene service changes, reads what it declares and grants again and
     * then runs [callback], as a grant change does.
     */
    @JvmStatic
    fun checkPackageChanged(packageName: String, callback: () -> Any?) {
        // Changes to any other package are ignored.
        if (packageName != "com.coloros.assistantscreen" && packageName != "com.coloros.sceneservice") return
        LogUtils2.info("SubdomainAuthenticationUtil", "checkPackageChanged $packageName")
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            // Only the changed package's meta-data is read again. The grants are then queried
            // again before the callback runs.
            if (packageName == "com.coloros.assistantscreen") queryMetaDataFromAssistant() else queryMetaDataFromSceneservice()
            querySceneserviceSupport()
            callback.invoke()
        }
    }

    /**
     * 注册子域权限变化通知，并查询订阅状态
     */
    @JvmStatic
    fun registerContentObserver(callback: DecisionStoreResetAction) {
        LogUtils2.info("SubdomainAuthenticationUtil", "registerContentObserver")
        // Launched without waiting: the observer is registered right away, so checks made before
        // this coroutine finishes read older or empty preferences.
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            queryMetaDataFromAssistant()
            queryMetaDataFromSceneservice()
            querySceneserviceSupport()
        }
        try {
            // Stored before registration so the observer has a callback to run on its first
            // change.
            changeCallback = callback

            val uri = if (BreenoAdviceUtils.isUmsAdviceHost(
                    AppContextHolder.getInstance()
                )
            ) assistantUri else sceneserviceUri

            // notifyForDescendants is false, so only changes reported on this exact URI trigger
            // the observer.
            AppContextHolder.getInstance()
                .contentResolver.registerContentObserver(uri, false, sceneserviceObserver)
        } catch (e: Throwable) {
            LogUtils2.error("SubdomainAuthenticationUtil", "registerContentObserver error,${e.message}")
        }
        LogUtils2.info("SubdomainAuthenticationUtil", "registerContentObserver end")
    }
}
