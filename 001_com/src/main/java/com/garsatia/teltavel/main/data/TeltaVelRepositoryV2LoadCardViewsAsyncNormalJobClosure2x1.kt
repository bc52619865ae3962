/*
 * Wraps repository.loadNormalItems as a suspend lambda over a CoroutineScope, so the given normal
 * biz items can be loaded as a coroutine job; the scope is not used.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CoroutineScope

internal class TeltaVelRepositoryV2LoadCardViewsAsyncNormalJobClosure2x1(
    private val repository: TeltaVelRepositoryV2,
    private val normalBizItems: List<NormalBizItemV2>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.loadNormalItems(normalBizItems)
    }
}
