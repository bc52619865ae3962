/*
 * Holds a Gson-parsed config: a version number plus a list of card entries under
 * host_less_card_list.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class HostLessCardConfig(
    @SerializedName("version")
    val version: Long,
    @SerializedName("host_less_card_list")
    val hostLessCardList: List<HostLessCardInfo>
)
