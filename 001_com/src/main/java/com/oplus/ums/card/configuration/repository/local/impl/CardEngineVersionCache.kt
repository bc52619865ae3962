/*
 * Keeps an in-memory map from entry to card engine version, backed by JSON in shared preferences
 * under one key. restoreCardEngineVersions loads that JSON into the map, and putCardEngineVersion
 * updates the map and, only on a change, launches a coroutine on the IO scope to persist it.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.card.middle.utils.JsonUtilsJsonToIntLongMapCatchClosure1x1
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

object CardEngineVersionCache {
    private const val TAG = "CardEngineManager"
    private const val TAG_PREFS = "CardPrefs"
    private const val KEY_CARD_ENGINE_VERSIONS = "card_engine_version"

    internal var persistJob: Job? = null

    /** key: entry，value: card engine 版本 */
    val cardEngineVersions: ConcurrentHashMap<Int, Long> = ConcurrentHashMap()

    /**
     * 恢复缓存的key-value
     */
    fun restoreCardEngineVersions() {
        // Ensured first because preferences is nullable; a null there makes the read null, which
        // restores nothing.
        CardPreferences.ensurePreferences()
        val cardEngineJsonString =
            CardPreferences.preferences?.getString(KEY_CARD_ENGINE_VERSIONS, null)
        CardLogger.debugLazy(TAG_PREFS) { "getCardEngineJsonCache string=$cardEngineJsonString" }
        CardLogger.debugLazy(TAG) { "restoreCardEngineVersions string = $cardEngineJsonString" }
        // 解析失败时按空处理
        val map: Map<Int, Long>? = if (cardEngineJsonString.isNullOrEmpty()) {
            null
        } else {
            runCatching {
                // The Type argument gives Gson the map type, since the generic argument of
                // fromJson is erased at runtime; a parse failure is logged and yields null.
                JsonUtils.getGson().fromJson<Map<Int, Long>>(
                    cardEngineJsonString,
                    JsonUtilsJsonToIntLongMapCatchClosure1x1().type
                )
            }.onFailure { e ->
                CardLogger.w("JsonUtils", "jsonToMapCatch json error:", e)
            }.getOrNull()
        }
        if (!map.isNullOrEmpty()) {
            // putAll merges without clearing, so a version put before restore runs is overwritten
            // by the stored one for that entry.
            cardEngineVersions.putAll(map)
        }
    }

    /**
     * 缓存 entry 对应的 card engine 版本，变化时异步持久化
     */
    fun putCardEngineVersion(entry: Int, value: Long) {
        try {
            val oldVal = cardEngineVersions[entry]
            // ignore is true for a new entry or a changed version: with 5 mapped to 100, putting
            // 100 again only logs, while putting 101 replaces it and persists.
            val ignore = oldVal == null || oldVal != value
            if (ignore) {
                CardLogger.infoChunked(TAG, "putCardEngineVersion change to $value, entry: $entry", false)
                cardEngineVersions[entry] = value
                CoroutineScopes.getIoScope().launch(block = CardEngineManagerPersistCardEngineVersionClosure())
            } else {
                CardLogger.debugLazy(TAG) { "putCardEngineVersion update " }
            }
        } catch (e: Throwable) {
            // Any Throwable is logged and swallowed, so callers never see a failure.
            CardLogger.w(TAG, "putCardEngineVersion error: ", e)
        }
    }

}
