package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Support device
 */
data class SupportDevice(@SerializedName("type") var type: String?,
                         @SerializedName("entry") var entry: List<String>?,
                         @SerializedName("use-template") var useTemplate: String?)
