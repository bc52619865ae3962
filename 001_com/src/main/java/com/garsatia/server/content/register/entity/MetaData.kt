/*
 * Gson-mapped pair of strings holding capabilities and card configuration.
 */
package com.garsatia.server.content.register.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MetaData(
    val capabilities: String,
    @SerializedName("card-config") val cardConfig: String
)
