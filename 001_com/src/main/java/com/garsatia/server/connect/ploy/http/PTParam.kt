/*
 * Describes one parameter as read by Gson; every field is nullable and stays null when the JSON
 * omits it.
 */
package com.garsatia.server.connect.ploy.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * required is Any? so any JSON type is accepted.
 */
@Keep
data class PTParam(
    @SerializedName("key")
    val key: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("required")
    val required: Any? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("name")
    val name: String? = null
)
