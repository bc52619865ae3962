/*
 * Declares the calls on a card's data channel: a view is bound and unbound to take UI data,
 * received data is passed in, and actions, config changes and a failed re-create are reported.
 */
package com.oplus.seedling.datachannelserver.interfaces

import card.manager.CardAction2
import card.manager.CardUiData
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import v4.CardUiDataListener

/** A card's data channel as its view model sees it. */
interface ICardModel {
    fun bindView(view: CardUiDataListener)

    fun unbindView()

    fun receiveUIData(data: CardUiData)

    fun requestCardAction(requestId: Int, action: CardAction2, info: CardInfo? = null)

    fun notifyCardConfigChange(config: PluginDecisionCardConfig)

    fun notifyFailedToReCreate()
}
