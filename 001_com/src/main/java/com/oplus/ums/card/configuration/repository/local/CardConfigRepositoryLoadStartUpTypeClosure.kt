package com.oplus.ums.card.configuration.repository.local

import com.oplus.pantanal.ums.cardservice.domain.ConfigCallbackAdapter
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
        // The callable runs on the thread holder's dispatcher and the result is delivered on the
        // executor; errors go to LoadErrorCallback instead of throwing.
        Observable.fromCallable(CardConfigCallable(repository))
            .subscribeOn(repository.threadHolder.value.dispatcher)
            .observeOn(repository.executorHolder().executor)
            .subscribe(
                FunctionConsumerAdapter(1, DbCacheLoader(isOtaUpdate, repository)),
                ConfigCallbackAdapter(LoadErrorCallback(0), 1))
    }
}
