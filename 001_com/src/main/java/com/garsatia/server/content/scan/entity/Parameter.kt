/*
 * Gson SerializedName maps the snake_case JSON keys onto these camelCase fields.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * isRequired stays a nullable String, not Boolean; callers interpret its text.
 */
@Keep
data class Parameter(
    @SerializedName("parameter_name")
    val parameterName: String?,
    @SerializedName("parameter_type")
    val parameterType: String?,
    @SerializedName("parameter_description")
    val parameterDescription: String?,
    @SerializedName("is_required")
    val isRequired: String?
)
