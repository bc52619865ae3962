package com.garsatia.server.content.register.entity

import androidx.annotation.Keep
import capability.HardwareSupport
import app.interactive.model.Interactive2
import capability.SoftwareUse
import com.google.gson.annotations.SerializedName

/**
 * Hardware support and interactive may be absent in the JSON; software use is declared non-null.
 */
@Keep
data class RunTime(
    @SerializedName("support-hardware")
    val supportHardWare: HardwareSupport?,
    @SerializedName("use-software")
    val useSoftWare: SoftwareUse,
    @SerializedName("interactive")
    val interactive: Interactive2?
)
