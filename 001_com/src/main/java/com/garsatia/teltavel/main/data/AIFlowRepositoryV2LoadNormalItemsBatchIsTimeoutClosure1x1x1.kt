/*
 * Hands the whole item list to the repository's view loader in a single suspend call, with an
 * ItemUpdateSender over the shared deferred list as the per-item callback.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlin.Pair
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 加载 Normal Items（全量模式）
 *
 * 使用 loadNormalItemViews 加载视图
 *
 * @param items NormalBizItem 列表
 * @param deferredItems 外部传入的 deferredItems
 */
internal class AIFlowRepositoryV2LoadNormalItemsBatchIsTimeoutClosure1x1x1(
    private val repository: TeltaVelRepositoryV2,
    private val items: List<NormalBizItemV2>,
    private val deferredItems: CopyOnWriteArrayList<CompletableDeferred<Pair<Int, NormalBizItemV2>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // At runtime the cast is checked only as a two-argument function, so ItemUpdateSender must
        // accept an index and an item.
        repository.viewLoader.loadNormalItemViews(
            items,
            @Suppress("UNCHECKED_CAST") (ItemUpdateSender(deferredItems) as (Int, NormalBizItemV2) -> Unit)
        )
    }

}
