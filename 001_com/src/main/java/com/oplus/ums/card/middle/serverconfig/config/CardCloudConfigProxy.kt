/*
 * Keeps the card cloud configuration in memory. The configuration is read from a content provider,
 * any non-empty result is saved to shared preferences, and a preset parser supplies it when the
 * query yields nothing and the version check passes. Construction registers an observer on the
 * provider and launches a first, unforced check on the IO scope, and each change the observer sees
 * launches a forced check. Checks run one at a time under a mutex. Each check updates cachedConfig
 * and then calls the secondary listener before the primary one, on the IO coroutine.
 */
package com.oplus.ums.card.middle.serverconfig.config

import android.content.Context
import android.database.ContentObserver
import android.database.DatabaseUtils
import android.net.Uri
import android.text.TextUtils
import com.oplus.ums.card.common.VersionUtils2
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.config.bean.CardCloudConfigBean
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardCloudConfigProxy: KoinComponent {
    private val queryUri: Uri by lazy {
        Uri.parse("content://com.oplus.ocs.cdo/cardFixedConfig/querySharedPreferences")
    }

    private val observeUri: Uri by lazy {
        Uri.parse("content://com.oplus.ocs.cdo/cardFixedConfig/sharedPreferences")
    }

    private val appContext: Context by inject()

    /**
     * Written only inside the mutex, but volatile so other threads can read it without taking the
     * lock.
     */
    @Volatile
    internal var cachedConfig: CardCloudConfigBean? = null
    private val updateMutex by lazy {
        Mutex()
    }

    /**
     * A listener assigned after a check has finished does not receive that check's notification.
     */
    var primaryListener: ConfigChangeListener? = null
    var secondaryListener: ConfigChangeListener? = null

    init {
        CardLogger.debug(TAG, "init")
        // No handler is passed, so onChange moves the real work onto the IO scope.
        val observer = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                CardLogger.debug(TAG, "card operation config onChange")
                CoroutineScopes.getIoScope().launch {
                    checkCloudConfigChanged(true)
                }
            }
        }
        runCatching {
            val contentResolver = appContext.contentResolver
            if (contentResolver != null) {
                // Passing true also reports changes to URIs beneath observeUri.
                contentResolver.registerContentObserver(observeUri, true, observer)
            } else {
                CardLogger.error("ProviderWrapper", "registerContentObserver, null content resolver")
            }
        }.onFailure {
            CardLogger.error("ProviderWrapper", "registerContentObserver $it")
        }
        CoroutineScopes.getIoScope().launch {
            checkCloudConfigChanged(false)
        }
    }

    /**
     * queryInfo runs first and saves any non-empty result, so the preferences read below already
     * hold that result when the query succeeded. In an unforced check where the query equals the
     * cache, nothing is notified if cachedConfig already holds it. If the cache came only from
     * preferences, it is adopted and listeners are notified. For example, on a first run where the
     * provider and preferences agree, cachedConfig goes from null to that bean and listeners fire.
     * In every other case the query result is adopted, even when it is null.
     */
    private suspend fun checkCloudConfigChanged(forceUpdate: Boolean) = updateMutex.withLock {
        val firstQuery = queryInfo()
        val currentCache = cachedConfig ?: run {
            CardLogger.debug(TAG, "getCloudConfigCache")
            parseConfigJson(getConfigPreferences()?.getString(PREF_CLOUD_CONFIG_KEY, null))
        }

        if (!forceUpdate && currentCache == firstQuery) {
            if (cachedConfig == currentCache) {
                CardLogger.debug(TAG, "checkCloudConfigChanged, nothing")
                return@withLock
            }
            CardLogger.debug(TAG, "checkCloudConfigChanged, notify cache")
            cachedConfig = currentCache
        } else {
            CardLogger.debug(TAG, "checkCloudConfigChanged($forceUpdate), notify update")
            cachedConfig = firstQuery
        }

        // The secondary listener is always called before the primary one.
        secondaryListener?.onConfigChanged()
        primaryListener?.onConfigChanged()
    }

    /**
     * Reads the result column of the first row, or null when there is no row, the column value is
     * null or the query throws. It then parses the text into a bean, falling back to the preset
     * first when the text is empty.
     */
    suspend fun queryInfo() : CardCloudConfigBean? {
        CardLogger.debug(TAG, "queryInfo")
        var queryResult: String? = null
        try {
            runCatching {
                appContext.contentResolver.query(queryUri, null, null, null)
            }.onFailure {
                CardLogger.error("ProviderWrapper", "query failed: $it")
            }.getOrNull().let {
                queryResult = it?.use { cursor ->
                    CardLogger.debugLazy(TAG) { DatabaseUtils.dumpCursorToString(cursor) }
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndexOrThrow(COLUMN_ALL_CARD_CONFIG)
                        if (!cursor.isNull(index)) {
                            cursor.getString(index)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }
            // Only non-empty results are saved, so a failed query leaves the last saved value in
            // place.
            if (!queryResult.isNullOrEmpty()) {
                getConfigPreferences()?.edit()?.putString(
                    PREF_CLOUD_CONFIG_KEY, queryResult
                )?.apply()
            }
        } catch (t: Throwable) {
            // Any throwable, including a missing column from getColumnIndexOrThrow, discards the
            // whole result.
            queryResult = null
            CardLogger.debugLazy(TAG) { t.toString() }
        }
        CardLogger.debugLazy(TAG) { queryResult.toString() }

        if (queryResult.isNullOrEmpty() && VersionUtils2.isOplusOs30OrLater()) {
            CardLogger.debugLazy(TAG) { "use preset config" }
            // The preset is awaited but not saved to preferences.
            queryResult = CloudConfigPresetParser.presetLazy.value.await()
        }
        return parseConfigJson(queryResult)
    }

    /**
     * Returns null when the preferences cannot be opened; callers use safe calls, so saving and
     * reading are skipped.
     */
    private fun getConfigPreferences() = try {
        appContext.getSharedPreferences(PREF_CLOUD_CONFIG, Context.MODE_PRIVATE)
    } catch (t: Throwable) {
        CardLogger.debugLazy(TAG) { t.toString() }
        null
    }

    interface ConfigChangeListener {

        fun onConfigChanged()
    }

    companion object {

        private const val TAG = "CardCloudConfigProxy"
        private const val PREF_CLOUD_CONFIG = "card_cloud_config"
        private const val PREF_CLOUD_CONFIG_KEY = "cloud_config_key"
        private const val COLUMN_ALL_CARD_CONFIG = "result"

        /**
         * Returns null for null or empty text and for JSON that fails to map onto the bean,
         * logging the error.
         */
        private fun parseConfigJson(configJson: String?): CardCloudConfigBean? {
            CardLogger.infoChunked(TAG, "getCloudConfigByJson json:$configJson", false)
            return if (TextUtils.isEmpty(configJson)) {
                null
            } else {
                try {
                    return JsonUtils.jsonToBean(
                        CardCloudConfigBean::class.java,
                        configJson!!
                    )
                } catch (t: Throwable) {
                    CardLogger.error(TAG, "json error:${t.message}")
                    null
                }
            }
        }
    }
}
