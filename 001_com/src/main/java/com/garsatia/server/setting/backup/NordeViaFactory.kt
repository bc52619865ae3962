/*
 * Backs up and restores per-service switch settings of the fluid cloud table through
 * CloudEntityStore's nordeViaDao. backup() reads all entities, skips those with serviceType 1,
 * adds a LocalMachineEntity describing this device, and serializes both as one BackupEntity with
 * Gson. restore(content) parses the first line of content back into a BackupEntity and writes each
 * entry's closeEntry and serviceSwitch onto matching rows. It then notifies observers of
 * Constant.changeAdviceUri. Both directions do nothing when AccessUtil reports an OS version below
 * 15.
 */
package com.garsatia.server.setting.backup

import android.text.TextUtils
import context.AppContextHolder
import cloud.CloudEntityStore
import com.google.gson.JsonSyntaxException
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.Constant
import com.garsatia.server.common.utils.DeviceUtils
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.utils.CardInfoDeleteStatement
import com.garsatia.server.setting.backup.entity.BackupEntity
import com.garsatia.server.setting.backup.entity.BackupNordeViaEntity
import com.garsatia.server.setting.backup.entity.LocalMachineEntity

class NordeViaFactory : BackupFactory() {
    override fun backup(): String? {
        // Below OS 15 an empty string is returned, the same result as having no rows.
        if (AccessUtil.isOsVersionBelow15()) {
            LogUtils2.w(TAG, "onBackup fluidClouds OS under 15")
            return ""
        }
        // init() runs before each DAO access, and restore does the same before writing.
        CloudEntityStore.init()
        val fluidClouds = CloudEntityStore.nordeViaDao().allEntities

        LogUtils2.d(TAG, CardInfoDeleteStatement(fluidClouds, 2))

        if (fluidClouds.isEmpty()) {
            LogUtils2.w(TAG, "onBackup no data needs to be backed up")
            return ""
        }

        val backupNordeViaEntities = mutableListOf<BackupNordeViaEntity>()
        fluidClouds.forEach {
            // Entities with serviceType 1 are left out here, and restore skips them again if the
            // content still carries them.
            if (it.serviceType == 1) {
                LogUtils2.i(TAG, "onBackup fluidClouds: [${it.serviceId}] serviceType = 1 , not backup.")
            } else {
                backupNordeViaEntities.add(
                    BackupNordeViaEntity(it.serviceId, it.closeEntry, it.serviceSwitch, it.serviceType)
                )
            }
        }
        // Device facts travel with the backup: OS, IMEI, brand, app version code and device type.
        val localMachineEntity = with(AppContextHolder.instance) {
            LocalMachineEntity(
                AccessUtil.oS,
                AccessUtil.imei,
                AccessUtil.deviceBrand,
                getAppInfo().versionCode.toString(),
                DeviceUtils.getDeviceType(getApplication())
            )
        }
        val backupEntity = BackupEntity(backupNordeViaEntities, localMachineEntity)
        LogUtils2.i(TAG, "onBackup backupEntity $backupEntity")
        // If every entity had serviceType 1, the list is empty, but content is still produced,
        // holding only the device facts.
        val backupContent = JsonUtils2.GSON.toJson(backupEntity)
        LogUtils2.i(TAG, "onBackup backupContent $backupContent")
        return backupContent
    }

    override fun restore(content: String): Boolean {
        if (AccessUtil.isOsVersionBelow15()) {
            LogUtils2.w(TAG, "restore fluidClouds OS under 15")
            return false
        }
        try {
            // Content is split on newlines, trailing empty pieces are dropped, and only the first
            // piece is used. Example: "{...}\n" gives ["{...}"], while "\n\n" gives an empty
            // array, so json is null and restore returns false.
            val resultContent = if (!TextUtils.isEmpty(content)) {
                Regex("\n").split(content).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                null
            }
            if (resultContent == null) {
                LogUtils2.w(TAG, "restoreData, resultContent is null")
                return false
            }
            LogUtils2.i(TAG, "restoreData, resultContent = $resultContent")
            val json = resultContent.getOrNull(0)
            LogUtils2.i(TAG, "restoreData, json = $json")
            // Gson yields null for input such as "null", which leads to the same false result as a
            // missing line; malformed JSON throws and is caught below.
            val backupEntity: BackupEntity? = json?.let { JsonUtils2.GSON.fromJson(it, BackupEntity::class.java) }
            if (backupEntity == null) {
                LogUtils2.w(TAG, "restoreData, backupEntity is null")
                return false
            }
            val entityList = backupEntity.entityList
            LogUtils2.i(TAG, "restoreData, entityList size = ${entityList.size}")
            // An empty entityList stops here with false, before the store is touched.
            if (entityList.isEmpty()) {
                LogUtils2.w(TAG, "restoreData, entityList is empty")
                return false
            }

            CloudEntityStore.init()
            var count = 0
            CloudEntityStore.nordeViaDao().let {
                entityList.forEach { entity ->
                    if (entity.serviceType == 1) {
                        LogUtils2.i(TAG, "restoreData, fluid_cloud: [${entity.serviceId}] serviceType = 1 , not restore.")
                    } else {
                        // Each of these six ids belongs to a pair, and either id of a pair updates
                        // both ids of that pair with the same values. Any other id updates only
                        // its own row.
                        val updated = when (entity.serviceId) {
                            "268451844" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud recordAudio")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451844","268451941"))
                            }

                            "268451854" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud recordTimer")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451854","268451943"))
                            }

                            "268451917" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud clock")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451917","268451944"))
                            }

                            "268451941" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud recordAudio")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451844","268451941"))
                            }

                            "268451943" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud recordTimer")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451854","268451943"))
                            }

                            "268451944" -> {
                                LogUtils2.i(TAG, "restoreData, fluid_cloud clock")
                                it.updateStatusForIds(entity.closeEntry, entity.serviceSwitch, arrayListOf("268451917","268451944"))
                            }

                            else -> {
                                it.updateSwitch(entity.closeEntry, entity.serviceSwitch, entity.serviceId)
                            }
                        }
                        // Only rows the DAO reports as updated are counted, and count is only
                        // logged: restore returns true even if no row matched.
                        if (updated > 0) {
                            count++
                        }
                    }
                }
            }
            LogUtils2.i(TAG, "restoreData, insertAll count = $count")
            // Observers of changeAdviceUri are told once per restore, after all writes.
            AppContextHolder.instance.getContext().contentResolver.notifyChange(Constant.changeAdviceUri, null)
            return true
        } catch (e: JsonSyntaxException) {
            LogUtils2.w(TAG, "restoreData error  ${e.message}")
            return false
        }
    }

    private companion object {
        private const val TAG = "DaoAbstractFactory"
    }
}
