package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataClientProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataProto

/**
 * data class to store UIData from Both Json and Protobuffer
 */
data class UIDataProtoWrapper(@JvmField val jsonData: UIDataClientProto?, @JvmField val protoData: UIDataProto?) {
    /**
     * Serializes the wrapped data with the given card id, preferring the json data.
     */
    fun serializeWithCardId(cardId: Int): ByteArray? {
        // The json data wins whenever present. The proto data is used only when the json data is
        // null, and the result is null when both are null.
        return jsonData?.let {
            // The card id is set on a new message built from a copy, so the wrapped message keeps
            // its own id.
            UIDataClientProto.newBuilder(it)
                    .setCardId(cardId)
                    .build()
                    .toByteArray()
        }?: run {
            return protoData?.let {
                UIDataProto.newBuilder(it)
                        .setCardId(cardId)
                        .build().toByteArray()
            }
        }
    }
}
