/*
 * Protocol description read by Gson: a type, an API type and nested attributes, any of which may
 * be null.
 */
package com.garsatia.server.connect.ploy.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Protocol(
    @SerializedName("type")
    val type: String?,
    @SerializedName("apiType")
    val apiType: String?,
    @SerializedName("attributes")
    val attributes: Attribute?
)
