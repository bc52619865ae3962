/*
 * Holds one caller's setting and API metadata. SerializedName maps each snake_case JSON key to a
 * camelCase property for Gson, and every field is nullable, so a missing key leaves null.
 */
package com.garsatia.server.content.scan.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Attributes(
    @SerializedName("setting_name") val settingName: String?,
    @SerializedName("setting_type") val settingType: String?,
    @SerializedName("parent_setting_name") val parentSettingName: String?,
    @SerializedName("sdk_name") val sdkName: String?,
    @SerializedName("api_cn_name") val apiCnName: String?,
    @SerializedName("api_name") val apiName: String?,
    @SerializedName("api_description") val apiDescription: String?,
    @SerializedName("parameter") val parameter: List<Parameter>?,
    @SerializedName("usage_example") val usageExample: List<UsageExample>?,
    @SerializedName("usage_description") val usageDescription: String?,
    @SerializedName("composition_instructions") val compositionInstructions: String?
)
