/*
 * Gson model of a decision call's reply: an integer code, a message, a ResultData payload and an
 * optional traceId.
 */
package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only traceId has a default, null.
 */
@Keep
data class DecisionResult(
        @SerializedName("code")
        val code: Int,
        @SerializedName("message")
        val message: String,
        @SerializedName("data")
        val data: ResultData,
        @SerializedName("traceId")
        val traceId: String? = null)
