/*
 * Versioned Gson config with two CardInfo lists; JSON keys whitelist_services and
 * blacklist_services map to differently named fields.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.longappointment

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ValviNexConfig(
    @SerializedName("version") val version: Long,
    @SerializedName("whitelist_services") val whitelistCards: List<CardInfo>,
    @SerializedName("blacklist_services") val blacklistCards: List<CardInfo>,
)
