/*
 * Gson maps the "service_id" and "app_name" JSON keys onto this pair, and @Keep stops shrinking
 * from renaming it.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CloudService(
    @SerializedName("service_id")
    val serviceId: String,
    @SerializedName("app_name")
    val appName: String
) {
}
