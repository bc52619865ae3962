/*
 * Gson reads a versioned list of CloudService entries from the "version" and "cloud_service_list"
 * keys, and @Keep stops shrinking from removing or renaming the class.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CloudServiceConfig(
    @SerializedName("version")
    val version: Long,
    @SerializedName("cloud_service_list")
    val cloudServiceList: List<CloudService>
)
