/*
 * Builds a service-govern CardConfig from a CardInfo2. Nullable card text becomes an empty string
 * and nullable displayArea becomes 0, while most other fields get fixed values.
 */
package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import app.service.entity.CardInfo2
import kotlin.jvm.JvmStatic

object CardConfigConverter {
    @JvmStatic
    fun toCardConfig(card: CardInfo2, serviceId: String): CardConfig {
        // If serviceId does not parse as an Int, for example "abc", the id becomes
        // Integer.MAX_VALUE - 1. The serviceId field itself is copied from the card, not from this
        // parameter.
        return CardConfig(
            id = serviceId.toIntOrNull() ?: Integer.MAX_VALUE - 1,
            cardLevel = card.size,
            cardName = card.name ?: "",
            cardDesc = card.desc ?: "",
            packageName = card.packageName ?: "",
            componentName = card.componentName ?: "",
            cardCategory = card.category,
            isDefaultCard = false,
            cardCode = -1,
            status = 3,
            enableA163 = 1,
            displayArea = card.displayArea ?: 0,
            cardType = 2,
            serviceId = card.serviceId,
            url = "",
            isSystemCard = false
        )
    }
}
