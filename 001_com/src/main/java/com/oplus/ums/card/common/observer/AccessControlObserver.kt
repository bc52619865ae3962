/*
 * Keeps a cache of packages whose icon is hidden through the access-control manager, for the
 * current user and for user 999, and broadcasts changes as `CardChangeEvent`s on a
 * `PublishSubject`. The cache loads on construction and reloads lazily on the next query once
 * `clearCache` has reset `dirty`. `refresh` registers an `AccessControlCallback`. Its hide-state
 * events update the cache and emit one event each. Its hide-enable events either reload the cache,
 * or clear it and emit an unhide event for every package that was cached. The code here reads and
 * writes the cache while holding this object's lock.
 */
package com.oplus.ums.card.common.observer

import android.content.Context
import com.oplus.app.IOplusAccessControlObserver
import com.oplus.app.OPlusAccessControlManager
import com.oplus.app.OplusAccessControlInfo
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardConfigMonitor
import com.oplus.ums.card.common.trimOrNull
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * @description 获取隐藏状态
 */
class AccessControlObserver : HiddenPackageStore, KoinComponent {

    private val context by inject<Context>()

    private val subject: PublishSubject<CardChangeEvent> = PublishSubject.create()

    /**
     * Loading appends a package once for each user it is hidden for, so a package hidden for both
     * users is listed twice.
     */
    val hiddenPackages = ArrayList<String>()

    /**
     * Per-package bit flags: 1 means hidden for `USER_CURRENT` (or any non-999 user in callbacks),
     * 2 means hidden for user 999.
     */
    private val hiddenStates = LinkedHashMap<String, Int>()

    /**
     * True once a load has been attempted, including a load skipped because hiding is disabled.
     * `clearCache` sets it back to false so the next query reloads.
     */
    private val dirty = AtomicBoolean(false)

    /**
     * Initialised from the OS version check and later switched by `onHideEnableChange`.
     */
    private val hideEnabled: Lazy<AtomicBoolean> = lazy {
        AtomicBoolean(VersionUtils2.isOplusOs34OrLater())
    }

    init {
        updateHiddenPackages()
    }

    override fun getChangeSubject(): PublishSubject<CardChangeEvent> {
        return subject
    }

    override fun isPackageHidden(pkgName: String?): Boolean {
        if (pkgName != null) {
            // The lock covers both the possible reload and the lookup. A missing package gets
            // `DEFAULT_FLAG` 0 and is reported visible. Only bit 1 counts: flag 3 gives true,
            // while flag 2 (hidden only for user 999) gives false.
            val state = synchronized(this) { updateHiddenState()[pkgName] } ?: DEFAULT_FLAG
            //hide icon
            return (state and 1) == 1
        }

        return false
    }

    private fun updateHiddenState(): LinkedHashMap<String, Int> {
        if (!dirty.get()) {
            updateHiddenPackages()
        }

        return hiddenStates
    }

    /**
     * Each call builds and registers a new callback; it does not reload the cache.
     */
    override fun refresh() {
        CardLogger.debug(TAG, "registerAccessControlReceiver: ")
        registerObserver(AccessControlCallback())
    }

    /**
     * Returns on the first hidden package; an empty list gives false.
     */
    override fun isAnyPackageHidden(pkgNames: List<String>): Boolean {
        for (pkgName in pkgNames) {
            if (isPackageHidden(pkgName)) {
                return true
            }
        }

        return false
    }

    private fun updateHiddenPackages() {
        synchronized(this) {
            // `dirty` is set before the enabled check, so with hiding disabled the cache stays
            // empty and later queries do not retry until `clearCache` runs.
            if (dirty.compareAndSet(false, true)) {
                CardLogger.debug(TAG, "updateHiddenPackages in")

                if (!hideEnabled.value.get()) {
                    CardLogger.info(TAG, "updateHiddenPackages skipped, hide function is disable")
                    return
                }

                val hiddenPackageNames = ArrayList<String>()
                val pkgNames = LinkedHashMap<String, Int>()
                val currHiddenPackages = fetchHiddenPackages(true)

                currHiddenPackages?.forEach { entry ->
                    if (entry.value.toInt().and(1) != 0) {
                        hiddenPackageNames.add(entry.key)
                        pkgNames.updateStateMap(entry.key, OPlusAccessControlManager.USER_CURRENT, true)
                    }
                }

                val subUserHiddenPackages = fetchHiddenPackages(false)
                subUserHiddenPackages?.forEach { entry ->
                    if (entry.value.toInt().and(1) != 0) {
                        hiddenPackageNames.add(entry.key)
                        pkgNames.updateStateMap(entry.key, SUB_USER_ID, true)
                    }
                }

                //只管添加，不减少
                synchronized(this) {
                    hiddenPackages.addAll(hiddenPackageNames)
                    hiddenStates.putAll(pkgNames)
                }
            }

            CardLogger.debugLazy(TAG) { "update Packages: $this" }
        }
    }

    private fun clearCache() {
        synchronized(this) {
            // Clears only a loaded cache. Resetting `dirty` makes the next query or
            // `updateHiddenPackages` call load again.
            if (dirty.compareAndSet(true, false)) {
                hiddenPackages.clear()
                hiddenStates.clear()
            }
        }
    }

    /**
     * Sets or clears the bit for one user (2 for user 999, 1 otherwise) and removes the entry when
     * no bit is left. For example, adding user 999 to flag 1 gives 3. Removing the current user
     * from 3 gives 2, and removing it from 1 deletes the entry. Removing a bit that is not set
     * deletes only an entry whose flag is 0.
     */
    private fun MutableMap<String, Int>.updateStateMap(pkgName: String, userId: Int, isAdd: Boolean) {
        val oldFlag = get(pkgName) ?: DEFAULT_FLAG
        val isSubUser = (userId == SUB_USER_ID)
        val newFlag = if (isSubUser) 2 else 1

        if (isAdd) {
            put(pkgName, oldFlag or newFlag)
        } else {
            if ((oldFlag and newFlag) == newFlag) {
                val flag = oldFlag xor newFlag

                if (flag != 0) {
                    put(pkgName, flag)
                } else {
                    remove(pkgName)
                }
            } else {
                if (oldFlag == DEFAULT_FLAG) {
                    remove(pkgName)
                }
            }
        }
    }

    private inner class AccessControlCallback : IOplusAccessControlObserver.Stub() {

        override fun onEncryptEnableChange(enableEncrypt: Boolean) {
            CardLogger.debug(TAG, "onEncryptEnableChange: $enableEncrypt")
        }

        override fun onEncryptStateChange(info: OplusAccessControlInfo?) {
            CardLogger.debug(TAG, "onEncryptStateChange: $info")
        }

        override fun onHideEnableChange(enable: Boolean) {
            CardLogger.debug(
                TAG, "onHideEnableChange: enable = $enable, lastEnable = ${hideEnabled.value.get()}"
            )
            //update states if hide enable state change
            if (hideEnabled.value.compareAndSet(!enable, enable)) {
                if (enable) {
                    // The cache must be cleared first, otherwise `dirty` stays true and the reload
                    // is skipped.
                    clearCache()
                    updateHiddenPackages()
                } else {
                    //copy under lock
                    val pkgs = synchronized(this@AccessControlObserver) { hiddenPackages.toList() }
                    //clear hidden pkgs and states
                    clearCache()
                    pkgs.forEach {
                        subject.onNext(CardChangeEvent(it, false))
                        CardConfigMonitor.track(
                            7, "pkg: $it, hideIcon: false"
                        )
                    }
                }
            }
        }

        override fun onHideStateChange(info: OplusAccessControlInfo?) {
            if (info != null) {
                CardLogger.debugLazy(TAG) {
                    "name=${info.mName.trimOrNull()}, isHideIcon=${info.isHideIcon}"
                }

                //hide function is not working if disabled
                if (!hideEnabled.value.get()) {
                    CardLogger.info(
                        TAG,
                        "hide function is disable，" + " name = ${info.mName.trimOrNull()}," + " isHideIcon = ${info.isHideIcon}"
                    )
                    return
                }

                // Before OS 34, only packages reported as known by `CommonUtils` are tracked.
                if (!VersionUtils2.isOplusOs34OrLater()) {
                    context
                    if (!CommonUtils.isKnownPackage(info.mName)) {
                        CardLogger.debug(
                            TAG,
                            "pkg not installed, ignore it!" + " name = ${info.mName.trimOrNull()}," + " isHideIcon = ${info.isHideIcon}"
                        )
                        return
                    }
                }

                synchronized(this@AccessControlObserver) {
                    if (info.isHideIcon) {
                        hiddenPackages.add(info.mName)
                    } else {
                        hiddenPackages.remove(info.mName)
                    }

                    // The event's own user id chooses which bit changes, so showing an icon for
                    // one user keeps the other user's bit.
                    hiddenStates.updateStateMap(info.mName, info.userId, info.isHideIcon)
                }

                // Emitted after the lock is released, on the thread that delivered the callback.
                subject.onNext(CardChangeEvent(info.mName, info.isHideIcon))
                CardConfigMonitor.track(
                    7, "$info"
                )
            }
        }

    }

    private companion object {
        const val TAG = "AccessControlObserver"

        const val TYPE_HIDE = "type_hide"

        // user id whose hidden state is kept in flag 2
        const val SUB_USER_ID = 999

        // state flags: 1 for other users, 2 for user 999
        const val DEFAULT_FLAG = 0

        /**
         * Any failure in the manager call is logged and turned into null, which callers treat as
         * "no hidden packages for that user".
         */
        fun fetchHiddenPackages(isCurrentUser: Boolean): Map<String, Int>? {
            return runCatching {
                val userId = if (isCurrentUser) OPlusAccessControlManager.USER_CURRENT else SUB_USER_ID
                OPlusAccessControlManager.getInstance()
                    .getAccessControlAppsInfo(TYPE_HIDE, userId)
            }.onFailure {
                CardLogger.warn(TAG, "getHiddenPkg: e = ${it.message}")
            }.getOrNull()
        }

        /**
         * Registration errors are logged and swallowed, so `refresh` never throws from here.
         */
        private fun registerObserver(observer: IOplusAccessControlObserver) {
            runCatching {
                OPlusAccessControlManager.getInstance().registerAccessControlObserver(TYPE_HIDE, observer)
            }.onFailure {
                CardLogger.warn(TAG, "registerAccessControlObserver error:" + it.message)
            }
        }
    }

}
