/*
 * Function object that passes each GarsatiaUIData it gets directly to the card's receiveUIData,
 * with no filtering applied.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

/**
 * Reference to [SeedlingCardImpl.receiveUIData] used by onDragEnd.
 */
internal class SeedlingCardImplOnDragEnd2(private val cardImpl: SeedlingCardImpl) :
    (GarsatiaUIData) -> Unit {
    override fun invoke(data: GarsatiaUIData) {
        cardImpl.receiveUIData(data)
    }
}
