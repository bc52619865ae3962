/*
 * Wraps repository.loadTopItems on topBizData.cards as a suspend lambda over a CoroutineScope; the
 * scope is not used.
 */
package com.garsatia.teltavel.main.data

import kotlinx.coroutines.CoroutineScope

internal class TeltaVelRepositoryV2LoadCardViewsAsyncTopJobClosure2x1(
    private val repository: TeltaVelRepositoryV2,
    private val topBizData: TopBizCombineModelV2,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.loadTopItems(topBizData.cards)
    }
}
