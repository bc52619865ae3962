package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import android.content.Context
import android.content.SharedPreferences
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheCheckLambda
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CacheChecker : KoinComponent {
    /**
     * Keyed by string; holds the last check time per key in a plain, unsynchronized map.
     */
    private val lastCheckTime = HashMap<String, Long>()

    internal val context by inject<Context>()

    private val dao = lazy(CacheCheckLambda(this, 0))

    internal val excludedCodes = listOf(0, 28, 33)

    /**
     * Whether the cache of [pkg]'s card was written by another version of the package than the
     * installed one; an outdated version is forgotten, so the next store records the installed one.
     */
    fun isVersionOutdated(cardIdentify: CardIdentify, pkg: String?, context: Context): Boolean {
        val versions = dao.value as SharedPreferences
        if (pkg == null || !versions.contains(pkg)) return false
        val outdated = versions.getLong(pkg, -1L) != versionOf(context, pkg)
        if (outdated) versions.edit().remove(pkg).apply()
        return outdated
    }

    /** Records the installed version of [pkg] once its card's data is cached, unless one is recorded. */
    fun setVersionWhenNoCache(context: Context, cardIdentify: CardIdentify, pkg: String) {
        val versions = dao.value as SharedPreferences
        if (!versions.contains(pkg)) versions.edit().putLong(pkg, versionOf(context, pkg)).apply()
    }

    private fun versionOf(context: Context, pkg: String): Long =
        runCatching { context.packageManager.getPackageInfo(pkg, 0).longVersionCode }.getOrDefault(-1L)

}
