/*
 * Suspend function object that runs handleReceiveUIData for one captured UI data item, wrapped in
 * a trace section named with the card's unique key so the work shows up in traces.
 */
package garsatia.app.seedling

import kotlinx.coroutines.CoroutineScope
import garsatia.app.bean.GarsatiaUIData
import util.TraceUtil

/**
 * Handles intercepted UI data inside a trace section.
 */
internal class SeedlingCardImplOnInterceptUIDataAndRenderView1(
    private val cardImpl: SeedlingCardImpl,
    private val cardUIData: GarsatiaUIData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.handleReceiveUIData ${cardImpl.uniqueCardKey}")
        cardImpl.handleReceiveUIData(cardUIData)
        TraceUtil.endSection()
    }
}
