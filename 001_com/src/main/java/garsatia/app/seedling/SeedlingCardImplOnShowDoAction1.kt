/*
 * Shows a seedling card: sends the show action to the card manager when one is present, then
 * starts the engine's seedling unless it is already marked started.
 */
package garsatia.app.seedling

import logging.LogLevelHolder
import garsatia.app.bean.getLoadEvent
import garsatia.internal.datachannel.CardAction

/**
 * Sends the show action to the card manager and shows the seedling if it is not started yet.
 */
internal class SeedlingCardImplOnShowDoAction1(
    private val cardUniqueKeyWithSubKey: String,
    private val cardImpl: SeedlingCardImpl
) : () -> Unit? {
    override fun invoke(): Unit? {
        LogLevelHolder.printLog(
            "SeedlingCard",
            "$cardUniqueKeyWithSubKey, launch onShow,do action ,cardTag:${cardImpl.uniqueCardKey},cardViewInfo = ${cardImpl.cardViewInfo}"
        )
        val cm = cardImpl.getCardManager()
        if (cm != null) {
            cm.requestCardAction(
                cardImpl.packCardAction(CardAction.ACTION_SHOW, ""),
                cardImpl.cardViewInfo,
                cardUniqueKeyWithSubKey
            )
        }
        // Without an engine the card-manager request still happens, but the function returns null
        // instead of Unit.
        val engine = cardImpl.seedlingEngine ?: return null
        LogLevelHolder.log(
            "SeedCardEngine",
            "${engine.cardUniqueKey},${engine.cardName}, onVisible = ${engine.seedlingStarted} , iSeedling = ${engine.seedling} seedlingLoadFinished:${engine.seedlingLoadFinished} seedlingDefaultViewLoading:${engine.seedlingDefaultViewLoading}"
        )
        // The step is recorded on every show that has an engine, even when onShow is skipped
        // below.
        engine.cardInfo.getLoadEvent().recordStep(600, 20)
        val iSeedling = engine.seedling
        if (iSeedling != null && !engine.seedlingStarted) {
            // The flag is set before onShow, so a second show without an intervening hide does not
            // call onShow again.
            engine.seedlingStarted = true
            iSeedling.onShow()
        }
        return Unit
    }
}
