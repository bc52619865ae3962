/*
 * Suspend function object that starts two async children in the given scope, one for the card
 * config model of source `from` and one for card switching, then waits for both and packs them
 * into a new MergeResponse.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Requests the card configs and the card switching state in parallel and merges both results.
 */
internal class RestApiServiceGetConfigsAndSwitchingFromServerResponseClosure(
    private val from: Int,
    private val service: RestApiService,
) : suspend (CoroutineScope) -> MergeResponse {

    override suspend fun invoke(scope: CoroutineScope): MergeResponse {
        CardLogger.debug("RestApiService", "getAllDataFromServer($from), start")

        // Both requests run at the same time, so the total wait is about that of the slower one,
        // not their sum.
        val dataDeferred = scope.async {
            service.remoteDataSource.requestResponseModel(from)
        }
        val cardSwitchingDeferred = scope.async {
            service.switchingRepository.fetchCardSwitching()
        }

        // Awaiting configs first does not stall the switching fetch. If either request throws, its
        // await rethrows and no MergeResponse is built.
        val cardConfigResponse = dataDeferred.await()
        val cardSwitchingResponse = cardSwitchingDeferred.await()

        return MergeResponse().apply {
            this.cardConfigResponse = cardConfigResponse
            this.cardSwitchingResponse = cardSwitchingResponse
        }
    }
}
