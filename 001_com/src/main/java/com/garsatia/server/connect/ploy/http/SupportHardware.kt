package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Support hardware
 */
data class SupportHardware(@SerializedName("device") var devices: List<SupportDevice>?)
