package com.garsatia.server.setting.backup.entity

/** The device that made a backup. */
data class LocalMachineEntity(
    val os: String,
    val imei: String,
    val brand: String,
    val appVersion: String,
    val deviceType: String
)
