package com.oplus.ums.card.configuration.repository.local

import com.oplus.pantanal.ums.cardservice.domain.FunctionConsumerAdapter
import com.oplus.ums.card.common.OtaHelper
import com.oplus.ums.card.common.log.CardLogger
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the startup load: reads the OTA flag once, then queries configs off the caller's thread.
 */
internal class CardConfigRepositoryLoadStartUpTypeClosure(
    private val repository: CardConfigRepository
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Captured before the query so the cache loader sees the flag as it was at startup.
        val isOtaUpdate = OtaHelper.getOtaUpdate()
        CardLogger.infoChunk("CardConfigRepository", "loadStartUpType: $isOtaUpdate", false)
        // The stored configs are read on the thread holder's dispatcher and the result is delivered on
        // the executor (an OTA start is startup type 1, another start 2); errors are logged instead of
        // thrown. (CardConfigCallable and LoadErrorCallback exist nowhere: written inline.)
        Observable.fromCallable { repository.cardConfigDao.value.getAll() }
            .subscribeOn(repository.threadHolder.value.dispatcher)
            .observeOn(repository.executorHolder().executor)
            .subscribe(
                FunctionConsumerAdapter(1) { DbCacheLoader(if (isOtaUpdate) 1 else 2, repository)(it) },
                { CardLogger.error("CardConfigRepository", "loadCardConfigDBCache: e = ${it.message}") })
    }
}
