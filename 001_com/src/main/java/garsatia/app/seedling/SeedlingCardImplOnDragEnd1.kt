/*
 * Function object that forwards every received GarsatiaUIData unchanged to the card's
 * receiveUIData, without adding any checks.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

/**
 * Reference to [SeedlingCardImpl.receiveUIData] used by onDragEnd.
 */
internal class SeedlingCardImplOnDragEnd1(private val cardImpl: SeedlingCardImpl) :
    (GarsatiaUIData) -> Unit {
    override fun invoke(data: GarsatiaUIData) {
        cardImpl.receiveUIData(data)
    }
}
