package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataClientProto
import org.json.JSONObject

/**
 * Reads the UI data that older card services send as JSON ("data", "compress" 1 for deflated data,
 * "forceChangeCardUI") into the card service's UI data message of card [cardId].
 */
object DataChannelParser {
    @JvmStatic
    fun parse(cardId: Int, json: JSONObject): UIDataClientProto =
        UIDataClientProto.newBuilder()
            .setCardId(cardId)
            .setData(json.optString("data"))
            .setCompress(if (json.optInt("compress") == 1) UIDataClientProto.DataCompress.FLATER else UIDataClientProto.DataCompress.NONE)
            .setForceChangeCardUI(json.optBoolean("forceChangeCardUI"))
            .build()
}
