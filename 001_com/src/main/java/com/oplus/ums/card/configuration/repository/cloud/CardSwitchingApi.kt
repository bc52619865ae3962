/*
 * Declares suspend Retrofit GET calls that fetch and confirm card-replacement strategies, sending
 * the caller's headers with each request.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface CardSwitchingApi {
    @GET("/v1/srv_house/card_replace/strategy/fetch")
    suspend fun fetchSwitching(@HeaderMap headers: Map<String, String>): CardSwitchingResponse?

    @GET("/v1/srv_house/card_replace/strategy/confirm")
    suspend fun confirmSwitching(@HeaderMap headers: Map<String, String>, @Query("ids") ids: List<String>): CardSwitchingConfirmResponse?
}
