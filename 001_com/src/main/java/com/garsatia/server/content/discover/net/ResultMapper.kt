package com.garsatia.server.content.discover.net

import com.garsatia.server.card.support.shelf.config.ConfigShelfUtil
import com.garsatia.server.decision.manager.DecisionEvent
import seedling.SeedlingItem

class ResultMapper(val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // Kind 0 maps an item to its id; any other kind logs a decision event and tests its id.
        when (kind) {
            0 -> {
                val it = value as SeedlingItem
                return it.id
            }
            else -> {
                val event = value as DecisionEvent
                ConfigShelfUtil.logMessage(
                    "decideSeedlingService, service id is ", event.serviceId,
                    ",action is", event.action, "ServiceDecisionManager"
                )
                val serviceId = event.serviceId
                // True when the service id is null or empty, so callers can drop such events.
                return serviceId == null || serviceId.length == 0
            }
        }
    }
}
