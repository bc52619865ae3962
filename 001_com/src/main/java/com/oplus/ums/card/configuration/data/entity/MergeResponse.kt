/*
 * Pairs a card configuration response with a card switching response and reports whether each one
 * succeeded. Both properties are lateinit, so both must be assigned before getLogInfo, equals,
 * hashCode or toString is called, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.oplus.ums.card.configuration.data.entity

class MergeResponse {
    lateinit var cardConfigResponse: ResponseModelV4
    lateinit var cardSwitchingResponse: CardSwitchingResponse

    fun getLogInfo(): String {
        return "${cardConfigResponse.getLogInfo()}, \n${cardSwitchingResponse.logInfo}"
    }

    /**
     * The two responses use different success rules: configuration needs code 8000 and non-null
     * data, while switching needs only code 0.
     */
    fun isCardConfigValid(): Boolean = cardConfigResponse.code == 8000 && cardConfigResponse.data != null

    fun isCardSwitchingSuccess(): Boolean = cardSwitchingResponse.code == 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MergeResponse) return false

        if (cardConfigResponse != other.cardConfigResponse) return false
        if (cardSwitchingResponse != other.cardSwitchingResponse) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cardConfigResponse.hashCode()
        result = 31 * result + cardSwitchingResponse.hashCode()
        return result
    }

    override fun toString(): String {
        return "MergeResponse(cardConfigResponse=$cardConfigResponse, cardSwitchingResponse=$cardSwitchingResponse)"
    }
}
