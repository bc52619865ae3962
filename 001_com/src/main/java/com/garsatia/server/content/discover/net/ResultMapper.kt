package com.garsatia.server.content.discover.net

import com.garsatia.server.card.support.shelf.config.ConfigShelfUtil
import com.garsatia.server.decision.manager.DecisionEvent

class ResultMapper(val kind: Int) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // Logs a decision event and tests its id. Kind 0 (an item's id, on a seedling.SeedlingItem
        // that exists nowhere) is not built: nothing creates it.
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
