package com.garsatia.server.repository.db.local_respository_db.entity

import androidx.annotation.Keep

/**
 * One row of apk_info: an installed app that carries upk packages, keyed by its package name;
 * enabled is 1 for an app whose packages are offered.
 */
@Keep
data class ApkInfo(
    var packageName: String?,
    var updateTime: Long,
    var enabled: Int,
    var versionCode: Long,
    var versionName: String?
)
