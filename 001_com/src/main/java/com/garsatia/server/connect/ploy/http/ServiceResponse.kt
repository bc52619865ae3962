/*
 * Holds one service package description as Gson maps it from JSON keys via SerializedName, nesting
 * hardware, software, card and interactive objects, while transient fields carry values Gson
 * neither reads nor writes.
 */
package com.garsatia.server.connect.ploy.http

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps defaults such
 * as remindControl 1 for absent keys.
 */
data class ServiceResponse(
    @SerializedName("servicePkgId")
    var serviceId: String? = null,
    @SerializedName("servicePkgVersion")
    var version: Long = 0,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("type")
    var srcType: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("domain")
    var domain: String? = null,
    @SerializedName("action")
    var action: List<String>? = null,
    @SerializedName("supportHardware")
    var supportHardware: SupportHardware? = null,
    @SerializedName("useSoftware")
    var useSoftware: UseSoftware? = null,
    @SerializedName("cards")
    var cards: List<CardResponse>? = null,
    @SerializedName("interactive")
    var interactive: Interactive? = null,
    @SerializedName("accessControl")
    var accessControl: Long? = null,
    @SerializedName("remindControl")
    var remindControl: Int = 1,
    @SerializedName("brandCode")
    var brandCode: String? = null,
    @SerializedName("brandName")
    var brandName: String? = null
) {
    // Transient variables saved in memory as opposed to disk
    @Transient
    var hostPkgName: String? = null

    @Transient
    var hostComponentName: String? = null

    @Transient
    var minHostVersion: Long? = null

    @Transient
    var seedlingType: String? = null

    @Transient
    var supportSize: String? = null

    /**
     * Starts at 0; Gson skips transient fields, so only code sets it.
     */
    @Transient
    var supportEntry = 0

    @Transient
    var useTemplate: String? = null

    /**
     * Starts at -1 and is separate from srcType, which takes the JSON "type" key.
     */
    @Transient
    var type = -1
}
