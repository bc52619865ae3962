/*
 * Keeps each upk's unpacked directory under filesDir/upk/<hash of serviceId> in step with its
 * database record for the same serviceId. checkUpkValid compares the directory check from
 * isUpkExist with the record from selectByServiceId, and calls deleteUpk to remove both when only
 * one of them is present. onUpkUnzipToLocal fills in the install fields and inserts the record
 * once files are unpacked. updateLaunchTime stamps and stores the launch time, then counts
 * launches in the shared ContentSdk.upkEntityMap. Callers reach the class only through
 * getInstance, and the database handle is fetched on first use.
 */
package app.upk

import android.content.Context
import animation.OneServiceStockIxroLinStrategy
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.utils.DeviceCheck
import com.garsatia.server.content.utils.FileHashes
import com.garsatia.server.content.utils.TraceNodeKey
import com.garsatia.server.content.utils.TraceReporter
import app.card.Logger2
import java.io.File

internal class SegmentIndex private constructor() {
    /**
     * The strategy's getInstance runs only when upkDatabase is first read, so creating this object
     * does not touch the database.
     */
    private val databaseLazy = lazy { OneServiceStockIxroLinStrategy.getInstance() }

    /**
     * 获取数据库实例
     */
    private val upkDatabase: OneServiceStockIxroLinStrategy get() = databaseLazy.value


    fun checkUpkValid(context: Context, serviceId: String?) {
        TraceReporter.reportInfo(
            "tranceNode_A_6000",
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_010.code
        )
        Logger2.info("UpkRepository", "checkUpkValid, serviceId: $serviceId")
        // A null serviceId ends the check with an error trace and changes nothing on disk or in
        // the database.
        if (serviceId == null) {
            Logger2.info("UpkRepository", "checkUpkValid, serviceId is null, return")
            TraceReporter.reportError(
                "tranceNode_A_6000",
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_101.code,
                "checkUpkValid, serviceId is null"
            )
            return
        }
        val isExist = isUpkExist(context, serviceId)
        val upkEntity = upkDatabase.selectByServiceId(serviceId)
        // This is an exclusive-or: a non-empty directory with no record, or a record whose
        // directory is missing or empty, leads to deleteUpk. Both present or both absent leaves
        // things as they are.
        if ((upkEntity == null && isExist) || (upkEntity != null && !isExist)) {
            Logger2.info("UpkRepository", "upk is invalid, delete")
            deleteUpk(context, serviceId)
        }
    }

    /**
     * 删除upk，包括目录和数据库
     */
    fun deleteUpk(context: Context, serviceId: String?) {
        TraceReporter.reportInfo(
            "tranceNode_A_6000",
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_012.code
        )
        if (serviceId == null) {
            Logger2.warn("UpkRepository", "deleteUpk, serviceId is null, return")
            return
        }
        Logger2.info("UpkRepository", "deleteUpk, serviceId: $serviceId")
        // The directory path is built the same way as in isUpkExist, so deleteUpk removes exactly
        // the directory that the existence check looks at.
        val hashedId = FileHashes.hash(serviceId)
        val upkFile = File("${context.filesDir.path}/upk/$hashedId")
        DeviceCheck.deleteFile(upkFile)

        // The record is removed after the directory, using the raw serviceId rather than its hash.
        upkDatabase.deleteByServiceId(serviceId)
    }

    /**
     * 如果upk安装包已解压到本地，并且有upk安装包，则认为upk存在
     */
    fun isUpkExist(context: Context, serviceId: String?): Boolean {
        TraceReporter.reportInfo(
            "tranceNode_A_6000",
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_011.code
        )
        if (serviceId == null) {
            Logger2.info("UpkRepository", "isUpkExist, serviceId is null, return")
            TraceReporter.reportError(
                "tranceNode_A_6000",
                TraceNodeKey.KEY_TRACE_NODE_ERROR_6_111.code,
                "isUpkExist, serviceId is null"
            )
            return false
        }
        val hashedId = FileHashes.hash(serviceId)
        val upkFile = File("${context.filesDir.path}/upk/$hashedId")
        // An existing but empty directory counts as absent. listFiles returns null when the path
        // is not a directory or cannot be read, and isNullOrEmpty treats that as absent too.
        val isUpkExist = upkFile.exists() && !(upkFile.listFiles().isNullOrEmpty())
        return isUpkExist
    }

    /**
     * upk解压到本地后回调
     */
    fun onUpkUnzipToLocal(upkEntity: UpkEntity, filesDirectoryPath: String) {
        // The passed entity is changed in place before the insert, so the stored record and the
        // caller's object both carry the new path, install time and needDelete value of -1.
        TraceReporter.reportInfo(
            "tranceNode_A_6000",
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_013.code
        )
        Logger2.info("UpkRepository", "onUpkUnzipToLocal, serviceId: ${upkEntity.serviceId}")
        // 1. 设置文件目录路径
        upkEntity.filesDirectoryPath = filesDirectoryPath
        // 2. 设置安装时间
        upkEntity.installTime = System.currentTimeMillis()
        // 3. 设置删除标识为-1
        upkEntity.needDelete = -1
        // 4. 写入数据库
        upkDatabase.insert(upkEntity)
    }

    /**
     * 更新最后启动时间
     */
    fun updateLaunchTime(upkEntity: UpkEntity) {
        Logger2.verbose(
            "UpkRepository",
            "updateLaunchTime, serviceId: ${upkEntity.serviceId}," + "versionCode:${upkEntity.versionCode},flag:${upkEntity.needDelete}"
        )
        // The time is set before the runCatching block, so it stays on the entity even if the
        // database update fails.
        upkEntity.lastLaunchTime = System.currentTimeMillis()
        // Any exception from the update or from the map bookkeeping is logged and swallowed, and
        // the caller is never told.
        runCatching {
            upkDatabase.update(upkEntity)
            // The first launch of a serviceId-versionCode key stores this entity with useCount 1.
            // Later launches raise useCount on the entity already in the map, not on the one
            // passed in. For example, three launches of key "7-2" leave the stored entity with
            // useCount 3.
            if (ContentSdk.upkEntityMap.isEmpty()) {
                upkEntity.useCount = 1
                ContentSdk.upkEntityMap["${upkEntity.serviceId}-${upkEntity.versionCode}"] = upkEntity
            } else {
                val key = "${upkEntity.serviceId}-${upkEntity.versionCode}"
                // find with equality returns the stored key only when it matches key exactly, so
                // obj is either equal to key or null.
                val obj = ContentSdk.upkEntityMap.keys.find { it == key }
                if (obj != null) {
                    ContentSdk.upkEntityMap[obj]?.let {
                        it.useCount++
                        ContentSdk.upkEntityMap[obj] = it
                    }
                } else {
                    upkEntity.useCount = 1
                    ContentSdk.upkEntityMap[key] = upkEntity
                }
            }
            Logger2.debug(
                "UpkRepository",
                "update launch time, keys:${ContentSdk.upkEntityMap.keys}"
            )
            Logger2.debug(
                "UpkRepository",
                "map info:${ContentSdk.upkEntityMap}"
            )
        }.onFailure {
            Logger2.error(
                "UpkRepository",
                "updateLaunchTime exception:${it.message}"
            )
        }
    }

    companion object {
        /**
         * Volatile together with the second null check inside synchronized lets threads read the
         * field without locking, while only one instance is ever created.
         */
        @Volatile
        private var instance: SegmentIndex? = null

        fun getInstance(): SegmentIndex {
            return instance ?: synchronized(this) {
                instance ?: SegmentIndex().apply { instance = this }
            }
        }
    }
}
