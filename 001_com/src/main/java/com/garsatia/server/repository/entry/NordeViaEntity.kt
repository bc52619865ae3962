package com.garsatia.server.repository.entry

import androidx.annotation.Keep

/**
 * One row of fluid_cloud: how a service's fluid cloud entry is shown and switched.
 */
@Keep
data class NordeViaEntity(
    var serviceId: String?,
    var supportEntry: Int,
    var serviceType: Int,
    var icon: String?,
    var name: String?,
    var closeEntry: Int,
    var serviceSwitch: Int,
    var deleteLabel: Int,
    var settingUrl: String? = null,
    var versionCode: Long = -1,
    var isThirdType: Boolean = false
)
