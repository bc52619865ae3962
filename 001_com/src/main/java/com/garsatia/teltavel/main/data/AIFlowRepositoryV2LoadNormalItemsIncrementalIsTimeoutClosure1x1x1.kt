/*
 * Passes the item list to the repository's view loader in one suspend call, and each (index, item)
 * result the loader reports goes to an ItemUpdateHandler.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlin.Pair
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 增量加载 NormalBizItem 的视图
 *
 * viewLoader 产出的视图交给 updateHandler，updateHandler 持有 repository 与 deferredItems
 *
 * @param items NormalBizItem 列表
 * @param deferredItems 外部传入的 deferredItems
 */
internal class AIFlowRepositoryV2LoadNormalItemsIncrementalIsTimeoutClosure1x1x1(
    private val repository: TeltaVelRepositoryV2,
    private val items: List<NormalBizItemV2>,
    private val deferredItems: CopyOnWriteArrayList<CompletableDeferred<Pair<Int, NormalBizItemV2>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the Function2 shape survives the cast at runtime and the Int and NormalBizItemV2
        // argument types are not checked, so a mismatch would surface as a ClassCastException when
        // the loader invokes the handler.
        repository.viewLoader.loadNormalItemViews(
            items,
            @Suppress("UNCHECKED_CAST") (ItemUpdateHandler(repository, deferredItems) as (Int, NormalBizItemV2) -> Unit)
        )
    }

}
