/*
 * One card entry read by Gson from JSON: a serviceId and its desc text.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class HostLessCardInfo(
    @SerializedName("serviceId") val serviceId: String,
    @SerializedName("desc") val desc: String
)
