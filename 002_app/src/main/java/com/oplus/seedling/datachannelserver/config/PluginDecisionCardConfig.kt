package com.oplus.seedling.datachannelserver.config

import androidx.annotation.Keep

/**
 * The configuration a card is created and updated with: its service and card type, and the
 * package and component that serve its data. It travels as JSON ("decision_card_config") with the
 * card's channel requests.
 */
@Keep
data class PluginDecisionCardConfig(
    val serviceId: String,
    val type: Int = -1,
    val packageName: String = "",
    val componentName: String = "",
    val category: Int = 0,
    val supportSuperChannel: Boolean = false,
) {
    /** A config names the component that serves the card's data; one without it can't be used. */
    fun isValid(): Boolean = serviceId.isNotEmpty() && packageName.isNotEmpty() && componentName.isNotEmpty()
}
