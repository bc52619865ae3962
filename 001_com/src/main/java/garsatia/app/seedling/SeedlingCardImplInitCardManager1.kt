/*
 * Function object that passes each GarsatiaUIData it receives directly to the card's
 * receiveUIData, with no filtering or transformation.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

/**
 * Reference to [SeedlingCardImpl.receiveUIData] used by initCardManager.
 */
internal class SeedlingCardImplInitCardManager1(private val cardImpl: SeedlingCardImpl) :
    (GarsatiaUIData) -> Unit {
    override fun invoke(data: GarsatiaUIData) {
        cardImpl.receiveUIData(data)
    }
}
