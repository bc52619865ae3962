package com.garsatia.server.setting.backup.entity

/** The fluid-cloud backup file: the services' switches and the device that wrote them. */
data class BackupEntity(
    val entityList: List<BackupNordeViaEntity>,
    val localMachine: LocalMachineEntity?
)
