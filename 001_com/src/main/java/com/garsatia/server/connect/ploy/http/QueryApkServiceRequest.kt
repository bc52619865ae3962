/*
 * Request body holding capability keys, written by Gson as "capabilityKey"; null when unset.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

data class QueryApkServiceRequest(
    @SerializedName("capabilityKey")
    val capabilityKey: List<String>? = null
)
