/*
 * Loads every normal card item concurrently on the IO dispatcher in the caller's scope and
 * suspends until all are done; loaded items come back only through onItemUpdated, not through the
 * returned list of Unit.
 */
package com.garsatia.teltavel.main.data.loader

import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers

/**
 * 并行加载普通卡片视图
 *
 * 在 [Dispatchers.IO] 上并行加载所有普通卡片。
 * 每张卡片加载完成后，立即通过 [onItemUpdated] 回调通知。
 *
 * 超时机制:
 * - 每张普通卡片独立 5 秒超时
 * - 超时后降级为失败项，不影响其他卡片
 */
internal class CardViewLoaderV2LoadNormalItemViewsClosure3(
    private val items: List<NormalBizItemV2>,
    private val loader: CardViewLoaderV2,
    private val onItemUpdated: (index: Int, item: NormalBizItemV2) -> Unit,
) : suspend (CoroutineScope) -> List<Unit> {

    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        return items.mapIndexed { index, item ->
            scope.async(Dispatchers.IO) {
                // Callbacks fire in completion order rather than list order, so the index is what
                // ties each result to its slot.
                loadNormalItemBlock(loader, onItemUpdated, index, item)
            }
        }.awaitAll()
    }
}
