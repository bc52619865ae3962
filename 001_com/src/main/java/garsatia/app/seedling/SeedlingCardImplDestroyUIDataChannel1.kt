/*
 * Function object that forwards each GarsatiaUIData it receives straight to the card's
 * receiveUIData, without filtering or transforming it.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

/**
 * Reference to [SeedlingCardImpl.receiveUIData] used by destroyUIDataChannel.
 */
internal class SeedlingCardImplDestroyUIDataChannel1(private val cardImpl: SeedlingCardImpl) :
    (GarsatiaUIData) -> Unit {
    override fun invoke(data: GarsatiaUIData) {
        cardImpl.receiveUIData(data)
    }
}
