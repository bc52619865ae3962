/*
 * Handles call() for a ChannelClientProvider subclass in two ways. The "pullUmsProcess" method is
 * answered here: it calls two other providers in turn, counts it a success only if both return
 * "1", sends a tracking event, and returns a Bundle with a "success" flag. Every other method goes
 * to a lazily created CardServiceClientProviderProxy. That proxy uses the same scheme of creating
 * it now, waiting for onSplitInstalled, or creating it after a 5-second timeout, guarded by one
 * lock, with the SplitInstallListener dropped once it is no longer needed. Before forwarding, the
 * resolved calling package is written into the extras under "key_callingPackage".
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.os.Binder
import android.os.Bundle
import android.os.Process

import com.oplus.channel.client.provider.ChannelClientProvider
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.pantanal.ums.cardservice.proxy.CardServiceClientProviderProxy
import com.oplus.garsatia.ums.cardservice.utils.StartupProviderUris
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.CallingPackageUtil

class CardServiceClientProvider() : ChannelClientProvider(), SplitInstallListener {

    companion object {
        const val TAG = "CardServiceClientProvider"
    }

    /**
     * Null until created under lock; call reads it outside the lock, so checkClientProviderProxy
     * checks it again under lock.
     */
    private var clientProviderProxy: CardServiceClientProviderProxy? = null
    private val lock = Object() // 用于线程同步

    @Volatile
    private var isSplitInstallRegistered = false // Tag，判断是否已经unregister

    /**
     * Makes sure a proxy exists before forwarding. It creates one at once if migration is done;
     * otherwise it waits up to 5000 ms on lock for onSplitInstalled, then creates the proxy itself
     * if it is still missing.
     */
    private fun checkClientProviderProxy(method: String, extras: Bundle?) {
        synchronized(lock) {
                // clientProviderProxy未初始化的情况，且此时安装未完成，则需要等待。
                if (clientProviderProxy == null) {
                    if (CardServicePluginManager.isDatabaseMigrated) {
                        loadClientProviderProxy()
                        LogUtils.debug(TAG, "call, callingPackage=${CallingPackageUtil.getCallingPackage(context, extras)}, method=$method")
                    } else {
                        LogUtils.error(TAG, "call, callingPackage=${CallingPackageUtil.getCallingPackage(context, extras)}, serverProviderProxy=null, wait")
                        lock.wait(5000L) // 释放锁，等待 onSplitInstalled 的回调
                        if (clientProviderProxy == null) {
                            loadClientProviderProxy()
                        }
                        LogUtils.warn(TAG, "call, callingPackage=${CallingPackageUtil.getCallingPackage(context, extras)}, clientProviderProxy=${clientProviderProxy} after wait")
                    }
                } else {
                    LogUtils.debug(TAG, "call, callingPackage=$${CallingPackageUtil.getCallingPackage(context, extras)}, method=${method}}")
                }
        }
    }

    /**
     * Registers before any call can arrive and returns whatever ChannelClientProvider.onCreate
     * returns.
     */
    override fun onCreate(): Boolean {
        LogUtils.debug(TAG, "onCreate")
        CardServicePluginManager.registerSplitInstallListener(this)
        isSplitInstallRegistered = true
        return super.onCreate()
    }

    private fun loadClientProviderProxy() {
        clientProviderProxy = CardServiceClientProviderProxy()
    }

    /**
     * Trusts a package name carried in the extras only when the binder caller has this process's
     * uid, which is also the case for a local call outside a binder transaction. For example, if
     * another app sends "key_callingPackage", the value is ignored and getCallingPackage is used
     * instead.
     */
    private fun resolveCallingPackage(extras: Bundle?): String? {
        val forwardedPackage = extras?.getString("key_callingPackage")
        if (forwardedPackage != null && Binder.getCallingUid() == Process.myUid()) {
            return forwardedPackage
        }
        return getCallingPackage()
    }

    /**
     * Creates the proxy if absent and wakes all threads blocked in checkClientProviderProxy.
     */
    override fun onSplitInstalled() {
        LogUtils.debug(TAG, "onSplitInstalled")
        synchronized(lock) {
            if (clientProviderProxy == null) {
                loadClientProviderProxy()
            }
            lock.notifyAll() // 唤醒所有等待的线程
        }
    }

    /**
     * Resolves the caller before extras is changed below, so a forwarded name is read from the
     * caller's original bundle.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val callingPackage = resolveCallingPackage(extras)
        if (method == "pullUmsProcess") {
            val providerContext = context
            // Stays "" when the context is null, the provider is unavailable, the call returns
            // null or has no "result", or something is thrown.
            var metisResult = ""
            if (providerContext == null) {
                LogUtils.warn("CardServiceProviderHelper", "startupMetis, method: $method, context is null")
            } else {
                runCatching {
                    val client = providerContext.contentResolver
                        .acquireUnstableContentProviderClient(StartupProviderUris.metisServiceUri)
                    if (client == null) {
                        LogUtils.warn(
                            "CardServiceProviderHelper",
                            "startupMetis, method: $method, failed to acquire ContentProviderClient"
                        )
                    } else {
                        client.use {
                            metisResult = it.call("start_and_ini_config", null, null)?.getString("result") ?: ""
                        }
                    }
                }.exceptionOrNull()?.let { throwable ->
                    LogUtils.error(
                        "CardServiceProviderHelper", "startupMetis, method: $method, error: $throwable", throwable
                    )
                }
            }
            // The second startup runs whatever the first one returned.
            var sceneserviceResult = ""
            if (providerContext == null) {
                LogUtils.warn("CardServiceProviderHelper", "startupSceneservice, method: $method, context is null")
            } else {
                runCatching {
                    val client = providerContext.contentResolver
                        .acquireUnstableContentProviderClient(StartupProviderUris.sceneServiceUri)
                    if (client == null) {
                        LogUtils.warn(
                            "CardServiceProviderHelper",
                            "startupSceneservice, method: $method, failed to acquire ContentProviderClient"
                        )
                    } else {
                        client.use {
                            sceneserviceResult = it.call("start_and_ini_opush", null, null)?.getString("result") ?: ""
                        }
                    }
                }.exceptionOrNull()?.let { throwable ->
                    LogUtils.error(
                        "CardServiceProviderHelper", "startupSceneservice, method: $method, error: $throwable", throwable
                    )
                }
            }
            // Both results must be exactly "1"; for example, metis "1" with sceneservice "" gives
            // false.
            val isSuccessful = metisResult == "1" && sceneserviceResult == "1"
            LogUtils.info("CardServiceProviderHelper", "startupMetisAndSceneservice, method: $method, callingPackageName: $callingPackage, metisResult: $metisResult, sceneserviceResult: $sceneserviceResult, isSuccessful: $isSuccessful")
            if (!isSuccessful) {
                LogUtils.warn(
                    "CardServiceProviderHelper", "startupMetisAndSceneservice, method: $method, failed to startup Metis or Sceneservice! metisResult: $metisResult, sceneserviceResult: $sceneserviceResult"
                )
            }
            val result = Bundle().apply {
                putBoolean("success", isSuccessful)
            }
            // A null calling package is recorded as "".
            val trackData = mapOf(
                "call_package" to (callingPackage ?: ""),
                "call_method" to method,
                "timestamp" to System.currentTimeMillis().toString(),
                "result" to isSuccessful.toString(),
                "metis_result" to metisResult,
                "sceneservice_result" to sceneserviceResult
            )
            // A tracking failure is only logged and does not change the returned result.
            runCatching {
                TrackUtil.trackEvent(UmsEnv.applicationContext, "pull_ums_process_result", trackData)
            }.exceptionOrNull()?.let { throwable ->
                LogUtils.error(
                    "CardServiceProviderHelper", "uploadPullUmsTrack, failed to upload track data: $throwable", throwable
                )
            }
            return result
        }
        // 如果clientProviderProxy未初始化
        if (clientProviderProxy == null) {
            checkClientProviderProxy(method, extras) // 校验
        } else {
            LogUtils.debug(TAG, "call, callingPackage=$${CallingPackageUtil.getCallingPackage(context, extras)}, method=${method}}")
        }
        // After migration or proxy creation no caller will wait again, so the listener is removed
        // once and the flag blocks a second removal.
        if (isSplitInstallRegistered && (CardServicePluginManager.isDatabaseMigrated || clientProviderProxy != null)) {
            CardServicePluginManager.unregisterSplitInstallListener(this)
            isSplitInstallRegistered = false
        }
        var callResult: Bundle? = null
        // If extras is null a new Bundle is used; otherwise the caller's bundle itself is changed.
        // The resolved package, possibly null, replaces any forwarded value.
        val newBundle = extras ?: Bundle()
        newBundle.putString("key_callingPackage", callingPackage)
        try {
            // If the proxy is still null the method returns null; exceptions from the proxy are
            // logged and also give null.
            if (clientProviderProxy != null) {
                callResult = clientProviderProxy?.call(method, arg, newBundle)
            }
        } catch (throwable: Throwable) {
            LogUtils.error(TAG, "call, invoke callMethod, exception, $throwable")
        }
        return callResult
    }
}
