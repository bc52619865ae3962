package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4

/**
 * Remote calls for card switching, written in suspend style.
 */
interface CardSwitchApiService2 {
    suspend fun confirmCardSwitching(requestBody: List<String>): CardSwitchingConfirmResponse

    suspend fun requestCardSwitching(): CardSwitchingResponse

    /**
     * The int argument selects which response model is requested.
     */
    suspend fun requestResponseModel(maxRetryCount: Int): ResponseModelV4
}
