package com.garsatia.server.connect.ploy.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Attribute(
    @SerializedName("className") val className: String? = null,
    @SerializedName("packageName") val packageName: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("deepLinkUri") val deepLinkUri: String? = null,
    @SerializedName("authority") val authority: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("permission") val permission: String? = null,

    @SerializedName("runInForeground") val runInForeground: Boolean = false,

    @SerializedName("method") val method: String? = null,

    @SerializedName("msgWhat") val msgWhat: Int? = 0,

    @SerializedName("settingType") val settingType: String? = null,

    @SerializedName("maxValue") val maxValue: String? = null,

    @SerializedName("minValue") val minValue: String? = null,

    @SerializedName("defaultValue") val defaultValue: String? = null,

    @SerializedName("extras") val extras : List<PTParam> = emptyList(),

    @SerializedName("params") val params: List<PTParam> = emptyList(),

    @SerializedName("contentValues") val contentValues: List<PTParam> = emptyList(),

    @SerializedName("queryArgs") val queryArgs: List<PTParam> = emptyList(),

    @SerializedName("projection") val projection: List<String>? = null,

    @SerializedName("selection") val selection: String? = null,

    @SerializedName("selectionArgs") val selectionArgs: List<String>? = null,

    @SerializedName("sortOrder") val sortOrder: String? = null,

    @SerializedName("where") val where: String? = null,

    @SerializedName("arg") val arg: String? = null,

    @SerializedName("userHandle") val userHandle: String? = null,

    @SerializedName("response") val response: List<PTParam>? = null,

    @SerializedName("failedResponse") val failedResponse: List<PTParam>? = null,
)
