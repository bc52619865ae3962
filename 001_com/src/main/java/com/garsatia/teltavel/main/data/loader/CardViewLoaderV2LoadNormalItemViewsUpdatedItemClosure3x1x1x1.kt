package com.garsatia.teltavel.main.data.loader

import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CoroutineScope

/** Loads one normal item's views within the item's timeout: the item with its views built. */
internal class CardViewLoaderV2LoadNormalItemViewsUpdatedItemClosure3x1x1x1(
    private val item: NormalBizItemV2,
    private val loader: CardViewLoaderV2,
) : suspend (CoroutineScope) -> NormalBizItemV2 {
    override suspend fun invoke(scope: CoroutineScope): NormalBizItemV2 = loader.loadSingleNormalItem(item)
}
