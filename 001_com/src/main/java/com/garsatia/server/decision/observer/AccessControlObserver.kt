/*
 * Keeps the set of packages hidden under the "type_hide" access control and tells a ChangeListener
 * when that set changes for a package that has stored results. A single lazily created instance
 * registers a binder callback and reads the enabled state while it is constructed. getServiceIds
 * loads the hidden packages for the current user and for user 999 once, then serves the cached set
 * until re-enabling clears the queried flag. Callback updates change hiddenPackages and
 * per-package flag bits while holding the instance's monitor.
 */
package com.garsatia.server.decision.observer

import com.oplus.app.IOplusAccessControlObserver
import com.oplus.app.OPlusAccessControlManager
import com.oplus.app.OplusAccessControlInfo
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.isPackageInstall
import com.garsatia.server.decision.util.AnimChannelData
import context.AppContextHolder
import cloud.CloudEntityManager

class AccessControlObserver : DecisionObserver2 {
    /**
     * Stays null until setCallback is called, so changes before then notify no one.
     */
    internal var hideCallback: ChangeListener? = null
    internal val hiddenPackages = mutableSetOf<String>()
    /**
     * Bitmask per package: 1 for the current user and 2 for user 999, so a package hidden for both
     * users holds 3. updateFlagBits removes an entry once its mask reaches 0.
     */
    internal val hiddenFlags = mutableMapOf<String, Int>()
    internal var enabled = false
    /**
     * Volatile, so a thread that sees true serves the cached set instead of querying again.
     */
    @Volatile internal var queried = false
    private val accessRepo = CloudEntityManager.getInstance()

    companion object {
        private const val TAG = "AccessControlObserver"
        private const val FLAG_CURRENT = 1
        private const val FLAG_OTHERS = 2
        @Volatile
        private var instance: AccessControlObserver? = null
        fun getInstance(): DecisionObserver2 {
            // Double-checked locking on the companion object; every caller gets the same instance.
            return instance ?: synchronized(this) {
                instance ?: AccessControlObserver().also {
                    instance = it
                }
            }
        }

        // Registration errors are logged and swallowed, and in that case the callback receives no
        // events.
        private fun registerObserver(observer: IOplusAccessControlObserver) {
            try {
                val mgr = OPlusAccessControlManager.getInstance()
                mgr.registerAccessControlObserver("type_hide", observer)
            } catch (e: Throwable) {
                CardConfigHelper2.logMessage("registerAccessControlObserver error:", e.message, TAG)
            }
        }

        // Any failure, including a null result that trips the `!!`, is logged and reported as
        // disabled.
        private fun queryHiddenEnabled(): Boolean {
            val result = runCatching {
                (OPlusAccessControlManager.getInstance()
                ).getAccessControlEnabled("type_hide", OPlusAccessControlManager.USER_CURRENT)!!
            }
            result.exceptionOrNull()?.let { CardConfigHelper2.logMessage("init hidden package enable error:", it.message, TAG) }
            return result.getOrDefault(false)
        }

        // A result that is not a map becomes null through `as?`, and failures are logged and also
        // return null; callers then skip that user.
        private fun queryHiddenApps(isCurrent: Boolean): Map<String, Any>? =
            runCatching {
                val userId = if (isCurrent) OPlusAccessControlManager.USER_CURRENT else 999
                (OPlusAccessControlManager.getInstance()
                ).getAccessControlAppsInfo("type_hide", userId) as? Map<String, Any>
            }.onFailure {
                CardConfigHelper2.logMessage("getHiddenPkg: e = ", it.message, TAG)
            }.getOrNull()

        // Example: with a mask of 3, un-hiding for the current user gives 3 xor 1 = 2, which is
        // kept; with a mask of 1 the result is 0 and the entry is removed. Un-hiding a bit that is
        // not set leaves a non-zero mask as it is.
        internal fun updateFlagBits(pkgName: String, userId: Int, flags: MutableMap<String, Int>, isHideIcon: Boolean) {
            val flag = if (userId == 999) FLAG_OTHERS else FLAG_CURRENT
            val current = flags[pkgName] ?: 0
            when {
                isHideIcon -> flags[pkgName] = current or flag
                (current and flag) == flag -> {
                    val updated = current xor flag
                    if (updated != 0) flags[pkgName] = updated else flags.remove(pkgName)
                }
                current == 0 -> flags.remove(pkgName)
            }
        }
    }

    /**
     * 注册AccessControlManager监听
     * */
    init {
        // The callback is registered before enabled is read.
        registerObserver(AccessControlCallback())
        this.enabled = queryHiddenEnabled()
    }

    override fun setCallback(receiver: ChangeListener) {
        LogUtils2.log(TAG, "registerAccessControlReceiver: ")
        this.hideCallback = receiver
    }

    /**
     * On the first call an entry counts as hidden only when the lowest bit of its value is set. A
     * package hidden for both users is returned once because of distinct, and its flags combine to
     * 3. The results are merged into the existing set and map, not swapped in.
     */
    override fun getServiceIds(): List<String> {
        LogUtils2.log(TAG, "getHiddenPackages, queried=$queried")
        if (queried) {
            synchronized(this) { return hiddenPackages.toList() }
        }
        val newHiddenPackages = mutableListOf<String>()
        val newHiddenFlags = mutableMapOf<String, Int>()
        queryHiddenApps(true)?.forEach { (pkgName, userId) ->
            if (((userId as Number).toInt() and 1) != 0) {
                newHiddenPackages.add(pkgName)
                updateFlagBits(pkgName, OPlusAccessControlManager.USER_CURRENT, newHiddenFlags, true)
            }
        }
        queryHiddenApps(false)?.forEach { (pkgName, userId) ->
            if (((userId as Number).toInt() and 1) != 0) {
                newHiddenPackages.add(pkgName)
                updateFlagBits(pkgName, 999, newHiddenFlags, true)
            }
        }
        synchronized(this) {
            hiddenPackages.addAll(newHiddenPackages.distinct())
            hiddenFlags.putAll(newHiddenFlags)
        }
        queried = true
        return newHiddenPackages.distinct()
    }

    /**
     * Before the first load, this call triggers the full query through getServiceIds.
     */
    override fun isActive(): Boolean {
        return if (queried) {
            hiddenPackages.isNotEmpty()
        } else {
            getServiceIds().isNotEmpty()
        }
    }

    /**
     * True when either the result table or the system result table has rows for the package.
     */
    internal fun hasHiddenPackage(pkgName: String): Boolean = with(accessRepo) {
        !(resultDao().findAllByPackageName(pkgName).isNullOrEmpty() && systemResultDao().getSystemResultsByHostPackage(pkgName).isNullOrEmpty())
    }

    inner class AccessControlCallback : IOplusAccessControlObserver.Stub() {

        override fun onHideEnableChange(enable: Boolean) {
            LogUtils2.log(TAG, "onHideEnableChange: enable = $enable, lastEnable = $enabled")
            // A repeated notification with the same value is ignored.
            if (enabled == enable) return
            enabled = enable
            if (enable) {
                // Re-enabling clears the cache and reloads at once. The listener is not notified
                // on this branch.
                queried = false
                synchronized(this@AccessControlObserver) { hiddenPackages.clear(); hiddenFlags.clear() }
                getServiceIds()
            } else {
                // The copy is used only to log how many entries were cleared. After clearing, the
                // listener is always notified.
                val hiddenPackageList = mutableListOf<String>()
                synchronized(this@AccessControlObserver) {
                    hiddenPackageList.addAll(hiddenPackages)
                    hiddenPackages.clear()
                    hiddenFlags.clear()
                }
                LogUtils2.log(TAG, "clear all hide:${hiddenPackageList.size}")
                hideCallback?.onChanged()
            }
        }

        override fun onHideStateChange(state: OplusAccessControlInfo?) {
            state ?: return
            LogUtils2.log(TAG, "name=${cutPkgName(state.mName)}, isHideIcon=${state.isHideIcon}")
            // The enabled and install checks run inside the lock, so a state change is either
            // dropped whole or applied to both collections.
            synchronized(this@AccessControlObserver) {
                if (!enabled) {
                    LogUtils2.log(TAG, "hide function is disable， name = ${cutPkgName(state.mName)}, isHideIcon = ${state.isHideIcon}")
                    return
                }
                val context = AppContextHolder.instance
                if (!context.isInitialized()) {
                    LogUtils2.log(TAG, "context is not initialized")
                    return
                }
                val isInstalled = isPackageInstall(context.getApplication(), state.mName)
                if (!isInstalled) {
                    LogUtils2.log(TAG, "pkg not installed, ignore it! name = ${cutPkgName(state.mName)}, isHideIcon = ${state.isHideIcon}")
                    return
                }
                if (state.isHideIcon) {
                    hiddenPackages.add(state.mName)
                } else {
                    hiddenPackages.remove(state.mName)
                }
                // A userId of 999 updates the second bit; any other id updates the first.
                updateFlagBits(state.mName, state.userId, hiddenFlags, state.isHideIcon)
            }
            // A snapshot list is passed on after the lock is released.
            AnimChannelData.handleHideStateChange(hiddenPackages.toList())
            LogUtils2.log(TAG, "hide package:$hiddenPackages")
            // The listener is notified only when the package has stored results.
            if (hasHiddenPackage(state.mName)) {
                hideCallback?.onChanged()
            }
        }

        /**
         * Encryption events are only logged and leave the hidden state unchanged.
         */
        override fun onEncryptEnableChange(enable: Boolean) {
            LogUtils2.log(TAG, "onEncryptEnableChange")
        }

        override fun onEncryptStateChange(state: OplusAccessControlInfo?) {
            LogUtils2.log(TAG, "onEncryptStateChange")
        }

        /**
         * 去除包名前后空格
         * */
        fun cutPkgName(pkgName: String?): String? {
            return pkgName?.trim()
        }

    }

}
