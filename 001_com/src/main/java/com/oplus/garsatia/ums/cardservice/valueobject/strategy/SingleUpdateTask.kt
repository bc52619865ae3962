package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData

/** The update of one card that its service can't batch: its data, under its card type, to its card. */
class SingleUpdateTask(
    private val cardIdentify: CardIdentify,
    private val data: UIDataProtoWrapper,
    private val request: (UIData) -> Unit,
) : StrategyTask {
    override fun execute() {
        val bytes = data.serializeWithCardId(cardIdentify.cardType) ?: return
        request(UIData(bytes, false))
    }
}
