package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Use software
 */
data class UseSoftware(@SerializedName("platform-version") var platformVersion: Long?)
