/*
 * Gson-parsed card entry: serviceId and desc, plus an integer fulfillTimeType and a fulfillTimeKey
 * that may be null.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.longappointment

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CardInfo(
    @SerializedName("serviceId") val serviceId: String,
    @SerializedName("desc") val desc: String,
    @SerializedName("fulfillTimeType") val fulfillTimeType: Int,
    @SerializedName("fulfillTimeKey") val fulfillTimeKey: String?,
)
