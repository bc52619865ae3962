/*
 * Function object that forwards every GarsatiaUIData it gets unchanged to the card's
 * receiveUIData, adding no checks of its own.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

/**
 * Reference to [SeedlingCardImpl.receiveUIData] used by destroyUIDataChannel.
 */
internal class SeedlingCardImplDestroyUIDataChannel3(private val cardImpl: SeedlingCardImpl) :
    (GarsatiaUIData) -> Unit {
    override fun invoke(data: GarsatiaUIData) {
        cardImpl.receiveUIData(data)
    }
}
