/*
 * Answers CardProxyApi queries about a package from four per-package caches. Each cache is filled
 * on first use by a PackageManagerWrapper call and kept until clearCache drops that package's
 * entries. Most queries read one field from either the CardProxy built by getOblaRo2 or the
 * ApplicationBrief from getApplicationBrief, and give a fixed fallback when no proxy exists. The
 * freeze and component-safe flags are cached separately, each from its own wrapper call.
 * Construction registers a CardIdUtils built from this instance with the observer registry, with
 * argument 0.
 */
package com.oplus.ums.card.common.proxy

import android.os.Bundle
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardObserverRegistry
import java.util.concurrent.ConcurrentHashMap
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CachedPackageManagerProxy : CardProxyApi, KoinComponent {

    private val componentSafeCache = ConcurrentHashMap<String, Boolean>()
    private val packageInfoCache = ConcurrentHashMap<String, CardProxy>()
    private val applicationBriefCache = ConcurrentHashMap<String, ApplicationBrief>()
    private val freezeStateCache = ConcurrentHashMap<String, Boolean>()
    private val packageManagerWrapper: PackageManagerWrapper by inject()
    private val observerRegistry: CardObserverRegistry by inject()

    init {
        // This block runs after the property declarations above, so the injected delegates already
        // exist. Moving it above them would read a delegate that is not yet initialized.
        observerRegistry.registerListener(CardIdUtils(this), 0)
    }

    override fun getProxy(packageName: String): CardProxy? {
        // A proxy whose package name is blank counts as absent, so callers get null rather than an
        // empty record.
        return getOblaRo2(packageName)?.takeIf { it.packageName.isNotBlank() }
    }

    override fun hasCard(packageName: String): Boolean {
        // The freeze state is cached, so a later change is seen only after clearCache for that
        // package.
        return freezeStateCache.getOrPut(packageName) {
            packageManagerWrapper.isPackageFreeze(packageName)
        }
    }

    override fun isEnabled(packageName: String): Boolean {
        return getApplicationBrief(packageName).enabled
    }

    override fun getTimestamp(packageName: String): Long {
        return getOblaRo2(packageName)?.lastUpdateTime ?: -1L
    }

    override fun getExtras(packageName: String): Bundle? {
        return getApplicationBrief(packageName).metaData
    }

    override fun getIntValue(packageName: String): Int {
        return getApplicationBrief(packageName).label
    }

    override fun isFlagSet(packageName: String): Boolean {
        // True only when a proxy was found with a non-empty package name. A package that is not
        // installed gives false.
        return getOblaRo2(packageName)?.packageName?.isNotEmpty() ?: false
    }

    override fun getDuration(packageName: String): Long {
        return getOblaRo2(packageName)?.versionCode ?: 0L
    }

    override fun getCount(packageName: String): Int {
        return getOblaRo2(packageName)?.uid ?: 0
    }

    override fun isActive(packageName: String): Boolean {
        return componentSafeCache.getOrPut(packageName) {
            packageManagerWrapper.hasComponentSafePermission(packageName)
        }
    }

    /**
     * Unlike getOblaRo2, a package that cannot be read is cached as a default ApplicationBrief.
     * Until clearCache, isEnabled then returns false, getIntValue returns -1 and getExtras returns
     * Bundle.EMPTY for it.
     */
    fun getApplicationBrief(packageName: String): ApplicationBrief {
        return applicationBriefCache.getOrPut(packageName) {
            packageManagerWrapper.getApplicationBrief(packageName) ?: run {
                CardLogger.debug(LOG_TAG, "getApplicationBrief: $packageName not installed")
                ApplicationBrief()
            }
        }
    }

    /** Packages that are not installed are not cached. */
    fun getOblaRo2(packageName: String): CardProxy? {
        return packageInfoCache.getOrPut(packageName) {
            // A null result returns from getOblaRo2 itself, so getOrPut stores nothing and
            // the lookup is retried on the next call.
            packageManagerWrapper.getOblaRo2(packageName) ?: run {
                CardLogger.debug(LOG_TAG, "getOblaRo: $packageName not installed")
                return null
            }
        }
    }

    /** Drops what is cached for the package, after it was added, removed or changed. */
    fun clearCache(packageName: String) {
        componentSafeCache.remove(packageName)
        packageInfoCache.remove(packageName)
        applicationBriefCache.remove(packageName)
        freezeStateCache.remove(packageName)
    }

    companion object {
        private const val LOG_TAG = "CachedPackageManagerProxy"
    }
}
