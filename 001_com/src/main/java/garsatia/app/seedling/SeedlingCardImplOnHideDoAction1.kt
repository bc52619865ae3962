/*
 * Hides a seedling card: sends the hide action to the card manager when one exists, then hides the
 * engine's seedling.
 */
package garsatia.app.seedling

import logging.LogLevelHolder
import garsatia.app.bean.getLoadEvent
import garsatia.internal.datachannel.CardAction

/**
 * Sends the hide action to the card manager and hides the seedling if it is started.
 */
internal class SeedlingCardImplOnHideDoAction1(
    private val cardUniqueKeyWithSubKey: String,
    private val cardImpl: SeedlingCardImpl
) : () -> Unit? {
    override fun invoke(): Unit? {
        val cm = cardImpl.getCardManager()
        if (cm != null) {
            cm.requestCardAction(
                cardImpl.packCardAction(CardAction.ACTION_HIDE, ""),
                cardImpl.cardViewInfo,
                cardUniqueKeyWithSubKey
            )
        }
        // The card manager request above is sent even when there is no engine; in that case the
        // result is null rather than Unit.
        val engine = cardImpl.seedlingEngine ?: return null
        LogLevelHolder.log(
            "SeedCardEngine",
            "${engine.cardUniqueKey}," +
                    "${engine.cardName}" +
                    ", onInVisible = ${!engine.seedlingStarted}"
        )
        engine.cardInfo.getLoadEvent().recordStep(700, 20)
        val iSeedling = engine.seedling
        // Clearing the flag before onHide means repeated hides call onHide at most once until a
        // show sets it again.
        if (iSeedling != null && engine.seedlingStarted) {
            engine.seedlingStarted = false
            iSeedling.onHide()
        }
        return Unit
    }
}
