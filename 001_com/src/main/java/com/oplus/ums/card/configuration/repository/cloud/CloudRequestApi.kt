/*
 * Retrofit interface for two card group list endpoints; both are suspending POST calls that take
 * their headers from a map.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.entity.ResponseModelV3
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * 远端请求接口
 */
interface CloudRequestApi {
    /**
     * v3 posts headers only; v4 adds a request body.
     */
    @POST("/api/card/group/list/v3")
    suspend fun getCardGroupsV3(@HeaderMap headers: Map<String, String>): ResponseModelV3?

    @POST("/api/card/group/list/v4")
    suspend fun getCardGroupsV4(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): ResponseModelV4?
}
