package com.oplus.ums.card.configuration

/**
 * The card fields a client may filter on in getCardConfigsWithEntrance; [key] is the request key.
 */
enum class CardConfigField(val key: String) {
    GROUP_ID("groupId"),
    TYPE("type"),
    SIZE("size"),
    PACKAGE_NAME("packageName"),
    COMPONENT_NAME("componentName"),
    CATEGORY("category"),
    DISPLAY_AREA("displayArea"),
    RESERVED_FLAG("reservedFlag"),
    SERVICE_ID("serviceId"),
    CARD_MAINTAIN("cardMaintain"),
    DISTRIBUTE_TYPE("distributeType"),
}

/** The request keys that are kept as query conditions. */
val customQueryFields: List<String> = CardConfigField.values().map { it.key }
