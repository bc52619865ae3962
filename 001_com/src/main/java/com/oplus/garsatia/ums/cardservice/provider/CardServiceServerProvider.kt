/*
 * Forwards every provider call to a lazily created CardServiceServerProviderProxy after resolving
 * the caller's package and pid. When the plugin database is migrated, the proxy is built at once.
 * Otherwise a call waits on a shared lock, and onSplitInstalled can end that wait early by
 * building the proxy and notifying. Caller names are cached per pid, and the resolved identity is
 * copied into the extras the proxy receives.
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.os.Binder
import android.os.Bundle
import android.os.SystemClock
import com.oplus.channel.server.provider.ChannelServerProvider
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.pantanal.ums.cardservice.proxy.CardServiceServerProviderProxy
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.hostpid.HostPidService
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.BundleUtils
import java.util.concurrent.ConcurrentHashMap

class CardServiceServerProvider : ChannelServerProvider(), SplitInstallListener {

    override fun getAuthority(): String = PROVIDER_AUTHORITY

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        var pid = Binder.getCallingPid()
        var callingPackage = getCallingPackageName(pid)

        // for Assistant call
        if (callingPackage == "com.coloros.assistantscreen") {
            // For the assistant caller, the package and pid from extras replace the binder values,
            // so the originating app is recorded. If a key is absent, the binder value is kept.
            callingPackage = extras?.getString(IChannelProviderProxy.KEY_CALLING_PACKAGE, callingPackage) ?: callingPackage
            if (extras != null) {
                pid = extras.getInt(IChannelProviderProxy.KEY_CALLING_PID, pid)
            }
        }

        // The masked name only feeds logging and the proxy check; the unmasked name is what gets
        // stored and forwarded.
        val normalizedPackage = BundleUtils.maskPackageName(callingPackage)
        LogUtils.i(
            TAG,
            "call, method=$method, arg=$arg, extras=$extras callingPackage=$normalizedPackage, callingPid=$pid,",
        )

        // Updated after the proxy is checked, so the card types are resolved with the proxy
        // loaded.
        checkServerProviderProxy(normalizedPackage, pid)
        ComponentManager.getService(HostPidService::class.java)?.updatePidList(callingPackage, pid, getCallBackCardTypes(method, arg))
        // The split-install listener is dropped once it can no longer matter, which is after
        // migration or once a proxy exists. The flag stops later calls from repeating this.
        if (isSplitInstallRegistered && (CardServicePluginManager.isDatabaseMigrated || serverProviderProxy != null)) {
            CardServicePluginManager.unregisterSplitInstallListener(this)
            isSplitInstallRegistered = false
        }

        // A caller-supplied Bundle is written into directly, so the proxy sees the resolved
        // package and pid under the shared keys.
        val bundle = (extras ?: Bundle()).apply {
            putString(IChannelProviderProxy.KEY_CALLING_PACKAGE, callingPackage)
            putInt(IChannelProviderProxy.KEY_CALLING_PID, pid)
        }

        // Exceptions from the proxy are logged and turned into null, and a still-null proxy also
        // gives null.
        return runCatching {
            serverProviderProxy?.call(method, arg, bundle)
        }.onFailure {
            LogUtils.e(TAG, "call, invoke callMethod, exception, $it")
        }.getOrNull()
    }

    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "onCreate")
        CardServicePluginManager.registerSplitInstallListener(this)
        isSplitInstallRegistered = true
        return super.onCreate()
    }

    override fun onSplitInstalled() {
        LogUtils.d(TAG, "onSplitInstalled")
        synchronized(lock) {
            if (serverProviderProxy == null) {
                loadServerProviderProxy()
            }
            // Wakes all calls blocked in checkServerProviderProxy, even if the proxy already
            // existed.
            lock.notifyAll()
        }
    }

    private fun checkServerProviderProxy(callingPackage: String?, callingPid: Int) {
        // 初始化 ServerProxy 类
        if (serverProviderProxy == null) {
            // The proxy is checked again inside the lock so only one thread builds it; the outer
            // check skips locking once it is built.
            synchronized(lock) {
                LogUtils.i(TAG, "call, lock$lock start")
                if (serverProviderProxy == null) {
                    if (CardServicePluginManager.isDatabaseMigrated) {
                        loadServerProviderProxy()
                    } else {
                        LogUtils.e(TAG, "serverProviderProxy=null, wait")
                        // Waiting releases the lock so onSplitInstalled can enter; on timeout the
                        // proxy is built anyway.
                        lock.wait(5000L) // serverProviderProxy 未初始化时最多等待 5s
                        if (serverProviderProxy == null) {
                            loadServerProviderProxy()
                        }
                        LogUtils.w(
                            TAG,
                            "call, callingPackage=$callingPackage, callingPid=$callingPid, serverProviderProxy=$serverProviderProxy after wait",
                        )
                    }
                }
                LogUtils.i(TAG, "call, lock$lock end")
            }
        }
    }

    /**
     * Only a pullCommand with a non-empty arg yields card types. Other methods, an empty arg, a
     * null proxy or service, or any exception give null.
     */
    private fun getCallBackCardTypes(method: String, arg: String?): List<String>? {
        var cardType: List<String>? = null
        if (arg.isNullOrEmpty()) {
            LogUtils.w(TAG, "getCallBackCardTypes, arg is null, return null")
            return cardType
        }
        if (method != "pullCommand") {
            LogUtils.w(TAG, "getCallBackCardTypes, method is not pull, return null")
            return cardType
        }
        cardType = runCatching {
            val packageNames = serverProviderProxy?.getCallBackIds(arg)
            return@runCatching packageNames?.let {
                ComponentManager.getService(HostPidService::class.java)?.filterPackages(it)
            }
        }.getOrNull()
        return cardType
    }

    private fun getCallingPackageName(callingPid: Int): String? {
        val nowTime = SystemClock.elapsedRealtime()
        // The cache is flushed when more than two minutes have passed since the previous call or
        // it holds over 200 entries. For example, calls at 0 ms and 130000 ms clear it, since
        // 130000 exceeds 120000.
        if (nowTime - preCallTime > TWO_MINUTES || callerPackageNameCache.size > MAX_SIZE) {
            callerPackageNameCache.clear()
        }
        preCallTime = nowTime
        // A cached name for this pid wins; otherwise the inherited callingPackage is used, and any
        // non-null result is stored under the pid.
        return (
            if (callerPackageNameCache.isNotEmpty()) {
                callerPackageNameCache[callingPid]
            } else {
                null
            } ?: callingPackage
            )?.apply {
            callerPackageNameCache[callingPid] = this
        }
    }

    private fun loadServerProviderProxy() {
        serverProviderProxy = CardServiceServerProviderProxy()
    }

    private var preCallTime: Long = 0L
    private val callerPackageNameCache = ConcurrentHashMap<Int, String>()

    @Volatile
    private var isSplitInstallRegistered = false
    @Volatile
    private var serverProviderProxy: CardServiceServerProviderProxy? = null
    /**
     * Guards proxy creation and is the monitor that waiting calls sleep on and that
     * onSplitInstalled notifies.
     */
    private val lock = Object()

    companion object {
        const val TAG = "CardServiceServerProvider"
        const val PROVIDER_AUTHORITY = "com.oplus.garsatia.ums.cardservice.provider.CardServiceServerProvider"
        private const val TWO_MINUTES: Long = 2 * 60 * 1000
        private const val MAX_SIZE = 200
    }
}
