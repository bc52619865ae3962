package com.oplus.garsatia.ums.cardservice.valueobject.model

import com.oplus.ums.card.configuration.CardConfig
import garsatia.decision.DecisionCardConfig

/** The card config that the card service creates and updates a card of this type with. */
fun CardConfig.toDecisionCardConfig(): DecisionCardConfig = DecisionCardConfig(
    type = type,
    name = name,
    desc = desc,
    size = size,
    packageName = packageName,
    componentName = componentName,
    category = category,
    serviceId = serviceId,
    instantCardUrl = instantCardUrl,
    supportActiveUpdate = supportActiveUpdate,
    minActiveUpdateInterval = minActiveUpdateInterval,
    updatePriority = updatePriority,
)
