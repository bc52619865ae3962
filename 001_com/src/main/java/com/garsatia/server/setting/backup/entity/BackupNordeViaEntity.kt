package com.garsatia.server.setting.backup.entity

/** The switches of one fluid-cloud service that a backup keeps. */
data class BackupNordeViaEntity(
    val serviceId: String?,
    val closeEntry: Int,
    val serviceSwitch: Int,
    val serviceType: Int
)
