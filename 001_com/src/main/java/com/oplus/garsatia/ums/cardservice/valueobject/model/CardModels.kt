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
    protocol = protocol,
)

/** The host's action that a card action message carries. */
fun CardActionProto.toAction(): card.manager.CardAction2 = card.manager.CardAction2(action, paramMap)

/** The life-circle step ("life_circle") of a type-2 action; empty when it carries none. */
fun CardActionProto.getLifeCircleAction(): String = paramMap["life_circle"].orEmpty()

/** What a type-5 action asks of the card configs ("configuration_list_key", e.g. publish_configuration_list). */
fun CardActionProto.getConfigurationAction(): String = paramMap["configuration_list_key"].orEmpty()

/** The observer that the published card configs go to ("configuration_observer_id"). */
fun CardActionProto.getConfigurationObserverId(): String = paramMap["configuration_observer_id"].orEmpty()

/** The card config as the card service publishes it to a host; null when it can't be written. */
fun CardConfig.toCardConfigInfoProto(): CardConfigInfoListProto.CardConfigInfoProto? = runCatching {
    CardConfigInfoListProto.CardConfigInfoProto.newBuilder()
        .setType(type).setName(name).setDesc(desc).setPreview(preview).setSize(size)
        .setOrderInGroup(orderInGroup).setPackageName(packageName).setComponentName(componentName)
        .setCategory(category).setSettingUrl(settingUrl).setServiceId(serviceId)
        .setInstantCardUrl(instantCardUrl).setSupportSuperChannel(isSuperChannel).build()
}.getOrNull()
