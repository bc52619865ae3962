/*
 * Gson model linking one action to lists of service and dd strings. Its intentId, domain and
 * policyName are nullable.
 */
package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The two lists have no null marker or default, so Kotlin callers must always pass both.
 */
@Keep
data class IntentServiceList(
        @SerializedName("intentId")
        val intentId: Long?,
        @SerializedName("action")
        val action: String,
        @SerializedName("domain")
        val domain: String?,
        @SerializedName("policyName")
        val policyName: String?,
        @SerializedName("serviceList")
        val serviceList: List<String>,
        @SerializedName("ddList")
        val ddList: List<String>)
