/*
 * Debounces saving of CardEngineVersionCache.cardEngineVersions. Each call cancels the
 * still-active job in the shared persistJob field and serializes the versions to JSON immediately.
 * It then stores a new IO-scope job in persistJob, and that job writes the string to
 * CardPreferences after a delay. A burst of calls inside the delay window therefore normally ends
 * in one write, holding the JSON captured by the latest call.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.utils.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is ten seconds in milliseconds, the wait before the write.
 */
private const val PERSIST_DELAY = 10000L
private const val CACHE_KEY = "card_engine_version"

/**
 * Cancels a pending persist job and schedules a delayed write of the current versions.
 */
internal class CardEngineManagerPersistCardEngineVersionClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val isActive = CardEngineVersionCache.persistJob?.isActive == true
            CardLogger.debugLazy("CardEngineManager", PersistCacheActiveMessage(isActive))

            if (isActive) {
                CardEngineVersionCache.persistJob?.cancel()
            }

            val json = JsonUtils.toJsonString(CardEngineVersionCache.cardEngineVersions)
            // Null or empty JSON leaves any earlier job cancelled and schedules no replacement.
            if (json.isNullOrEmpty()) {
                return
            }

            CardEngineVersionCache.persistJob = CoroutineScopes.getIoScope().launch {
                delay(PERSIST_DELAY)
                CardLogger.debugLazy("CardEngineManager", PersistCacheStartMessage())
                CardPreferences.putString(CACHE_KEY, json)
            }
        } catch (exception: Throwable) {
            CardLogger.error("CardEngineManager", "persistCardEngineVersion error: " + exception)
        }
    }
}
