package com.garsatia.server.content.upkmanage.base

import android.content.Context
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.card.Logger2
import java.io.File
import upk.dao.UpkDaoProxy

/**
 * The installed upks' rows: records an unpacked upk and each launch of one, counting the cards
 * that use a service's upk in StaticSdk.upkEntityMap. Written from its callers (002's copy is
 * app.upk.SegmentIndex).
 */
class UpkRepository private constructor() {
    private val upkDatabase by lazy { UpkDaoProxy() }

    /** Records a upk unpacked into [filesDirectoryPath] as installed now. */
    fun onUpkUnzipToLocal(upkEntity: UpkEntity, filesDirectoryPath: String) {
        Logger2.info(TAG, "onUpkUnzipToLocal, serviceId: ${upkEntity.serviceId}")
        upkEntity.filesDirectoryPath = filesDirectoryPath
        upkEntity.installTime = System.currentTimeMillis()
        upkEntity.needDelete = -1
        upkDatabase.insert(upkEntity)
        StaticSdk.notifySeedlingConfigChanged()
    }

    /** Records a launch of the installed [upkEntity] and counts it as in use by one more card. */
    @Synchronized
    fun save(context: Context, upkEntity: UpkEntity?) {
        val serviceId = upkEntity?.serviceId ?: return
        upkEntity.lastLaunchTime = System.currentTimeMillis()
        runCatching {
            upkDatabase.update(upkEntity)
            val using = StaticSdk.upkEntityMap[serviceId]
            if (using != null && using.versionCode == upkEntity.versionCode) {
                using.useCount++
            } else {
                upkEntity.useCount = 1
                StaticSdk.upkEntityMap[serviceId] = upkEntity
            }
        }.onFailure { Logger2.error(TAG, "save exception:${it.message}") }
    }

    /** A card of [upkEntity] is gone: one card fewer uses it (a replaced upk is flagged when none does, as it is installed). */
    @Synchronized
    fun release(upkEntity: UpkEntity) {
        val serviceId = upkEntity.serviceId ?: return
        StaticSdk.upkEntityMap[serviceId]?.let { if (it.versionCode == upkEntity.versionCode && it.useCount > 0) it.useCount-- }
    }

    /** Deletes the upk of [upkEntity]'s service, its unpacked directory and its rows (as 002's SegmentIndex.deleteUpk). */
    fun delete(context: Context, upkEntity: UpkEntity) {
        val serviceId = upkEntity.serviceId ?: return
        Logger2.info(TAG, "deleteUpk, serviceId: $serviceId")
        upkEntity.hashServiceId?.let { File("${context.filesDir.path}/upk/$it").deleteRecursively() }
        upkDatabase.deleteByServiceId(serviceId)
    }

    companion object {
        private const val TAG = "UpkRepository"

        @Volatile
        private var instance: UpkRepository? = null

        fun getInstance(): UpkRepository =
            instance ?: synchronized(this) { instance ?: UpkRepository().also { instance = it } }
    }
}
