package com.garsatia.server.repository.db.service_govern_db.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * Full card info of one service card, kept as JSON in a service's card configs ("full_card_info").
 * cardLevel is the card's size. Its JSON keys are those that a host reads the card config of a
 * size by (type, name, desc, size, category, as AnimChannelData writes a chosen card's).
 */
@Keep
data class CardConfig(
    val id: Int = 0,
    @SerializedName("size") var cardLevel: Int = 0,
    @SerializedName("name") val cardName: String = "",
    @SerializedName("desc") val cardDesc: String = "",
    val packageName: String = "",
    val componentName: String = "",
    @SerializedName("category") val cardCategory: Int = 0,
    val isDefaultCard: Boolean = false,
    val cardCode: Int = 0,
    val status: Int = 0,
    val enableA163: Int = 0,
    val displayArea: Int = 0,
    @SerializedName("type") val cardType: Int = 0,
    val serviceId: String = "",
    val url: String = "",
    val isSystemCard: Boolean = false,
    var supportSuperChannel: Boolean = false
) {
    fun toJsonString(): String = JsonUtils.toJsonString(this) ?: ""
}
