package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

/**
 * What the card's strategy makes of a host action (card.manager.CardAction2) for the card's UI
 * provider (CardUiProvider.updateUi): [first] whether the card's data is to be fetched again,
 * [second] whether it comes from a broadcast, [third] the request code (12 a new subscription,
 * 14 an update, 15 no update) and [forth] the host action's params.
 */
data class CardAction2(
    val first: Boolean,
    val second: Boolean,
    val third: Int,
    val forth: Map<String, String>?,
) {
    companion object {
        @JvmStatic
        fun withFlag(action: card.manager.CardAction2, needUpdate: Boolean, code: Int): CardAction2 =
            CardAction2(needUpdate, false, code, action.params)
    }
}
