/*
 * Matches an action event against a stored card action, first by card identity, then by
 * life_circle parameter.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import card.manager.CardAction2
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent

internal class LifeCircleActionFilter(
    private val identify: CardIdentify,
    private val action: CardAction2,
) : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        value as CardActionEvent
        if (value.identify != identify) {
            return false
        }
        // Only actions of type 2 carry a "life_circle" value; all others compare as ""
        val eventLifeCircle = if (value.action.type == 2) (value.action.params["life_circle"] ?: "") else ""
        val storedLifeCircle = if (action.type == 2) (action.params["life_circle"] ?: "") else ""
        // A type 2 event with life_circle "x" against a stored action of another type compares "x"
        // with "" and fails.
        return eventLifeCircle == storedLifeCircle
    }
}
