/*
 * Applies a cloud-delivered group file to the local database when its version is newer than the
 * version last saved in shared preferences. onFileUpdated parses the file under the write lock and
 * compares the two versions. On a newer version it calls updateStorage, which inserts the group
 * items through the group DAO and only then saves the new version. If the insert throws, the
 * exception is caught and logged, and the old version stays saved. The same file is then applied
 * again on a later update.
 */
package app.teltavel.sync

import app.update.FileUpdater
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.thread.ThreadPools
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.GroupOrigin
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

object GroupUpdater : FileUpdater {

    @JvmField
    val lock = ReentrantReadWriteLock()

    init {
        // 在后台线程执行初始化任务
        ThreadPools.execute(GroupUpdaterInitTask())
    }

    override fun getFileName(): String = "ai_service_group_cloud"

    override fun onFileUpdated(file: File) {
        logI("checkCloudUpdate in: $file")
        lock.writeLock().withLock {
            // 获取云端版本
            try {
                val groupFromFile = ServiceGroupParser.parseFile(file)
                val cloudVersion = groupFromFile?.version
                logD("checkCloudUpdate version: $cloudVersion")
                // A missing or non-numeric version ends the update without touching storage.
                // Because withLock is inline, this return leaves onFileUpdated, and withLock still
                // releases the lock.
                val cloudVInt = cloudVersion?.toIntOrNull() ?: return
                // A version that was never saved reads as 0, so any positive cloud version, for
                // example "3", counts as newer.
                val curVersion =
                    SharedPrefsUtils.get(UmsEnv.applicationContext, "ai_service_group_version", 0)
                        ?: 0
                logD("checkCloudUpdate curVersion: $curVersion")
                // 如果云端版本高，执行解析并更新
                if (cloudVInt > curVersion) {
                    logD("checkCloudUpdate parse in")
                    // 更新本地内容
                    groupFromFile.updateStorage()
                    logI("checkCloudUpdate store over")
                }
            } catch (e: Exception) {
                logI("checkCloudUpdate error:$e")
            }
        }

    }

    override fun onUpdateError(error: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(error)
    }

    fun GroupOrigin?.updateStorage() {
        val version = this?.version?.toIntOrNull() ?: 0
        val updateTime = this?.updateTime
        val groupItemList = this?.data
        logI("checkLocalStorage version:$version, updateTime:$updateTime.")
        // A null origin, null data or an empty list leaves both the table and the saved version
        // unchanged.
        if (this == null || groupItemList == null) return
        logD("updateStorage in")
        if (groupItemList.isEmpty()) return
        logD("updateStorage in UmsEnv.applicationContext = ${UmsEnv.applicationContext}, UmsEnv.applicationContext.applicationContext = ${UmsEnv.applicationContext.applicationContext}")
        logD("getStorage in ")
        val serviceDao =
            TeltaVelDatabase.getInstance(UmsEnv.applicationContext).getGroupDao()
        logD("getStorage out ")

        // 更新本地数据，本地以云端为准
        val allRows = serviceDao.insertAll(groupItemList)
        logI("updateStorage updateAll count =${allRows.contentToString()}")
        // 将高版本号保存到本地
        SharedPrefsUtils.put(
            UmsEnv.applicationContext,
            "ai_service_group_version",
            version
        )
        logI("updateStorage over count =${allRows.contentToString()}")
    }

}
