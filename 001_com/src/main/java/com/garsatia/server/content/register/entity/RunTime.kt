/*
 * Gson-mapped runtime description read from hyphenated JSON keys. The hardware and interactive
 * parts may be null, while the use-software part is declared non-null.
 */
package com.garsatia.server.content.register.entity

import androidx.annotation.Keep
import com.garsatia.server.connect.ploy.http.SupportHardware
import app.interactive.model.Interactive2
import com.garsatia.server.connect.ploy.http.UseSoftware
import com.google.gson.annotations.SerializedName

@Keep
data class RunTime(
    @SerializedName("support-hardware")
    val supportHardWare: SupportHardware?,
    @SerializedName("use-software")
    val useSoftWare: UseSoftware,
    @SerializedName("interactive")
    val interactive: Interactive2?
)
