package com.oplus.garsatia.ums.cardservice.statistics

import com.garsatia.server.content.servicecore.core.DecisionStoreResetAction

/**
 * An R8-merged task of the card service. Its one kind that the code creates, 5, follows a change
 * of the assistant's or the scene service's package: once their sub-domain grants are read again,
 * the stored decisions are dropped, as on a grant change.
 */
class StatisticsTask(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = DecisionStoreResetAction().invoke()
}
