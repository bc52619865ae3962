/*
 * Serializes, as a Gson list, the download records for every service id in the seedling cache
 * whose path names an existing file. restore() accepts any content and always reports success.
 */
package com.garsatia.server.setting.backup

import cloud.CloudEntityManager
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import app.repository.dao.DownloadInfoSafeDao
import app.service.entity.DownloadInfo
import kotlinx.coroutines.runBlocking
import java.io.File

class UpkDownloadInfoTableFactory : BackupFactory() {
    @Throws(InterruptedException::class)
    override fun backup(): String? {
        var backupContent: String? = null
        // runBlocking makes backup() wait on the calling thread until the queries finish.
        runBlocking {
            CloudEntityManager.init()
            val servicesByIds = CloudEntityManager.seedlingCacheInfoByIdDao.queryAll()
            CloudEntityManager.init()
            val downloadsByIds = DownloadInfoSafeDao().getDownloadsByIds(ArrayList(servicesByIds.mapNotNull { it.serviceId }))
            // Blank or null paths are dropped first, then records whose file is missing, each of
            // them logged by serviceId.
            val filterDownloadsByIds = downloadsByIds
                .filter { !it.path.isNullOrBlank() }
                .filter {
                    val exist = File(it.path ?: "").exists()
                    if (!exist) {
                        LogUtils2.d("UpkMoveFile", "onBackup not exist file id ${it.serviceId}")
                    }
                    return@filter exist
                }
            // On a serialization failure, return@runBlocking leaves only the block, so
            // backupContent stays null and null is returned.
            backupContent = try {
                val itemType = object : TypeToken<List<DownloadInfo>>() {}.type
                JsonUtils2.GSON.toJson(filterDownloadsByIds, itemType)
            } catch (e: Throwable) {
                LogUtils2.i("beanToParamListJson Failure:${e.message}")
                return@runBlocking  // 直接退出协程块
            }
        }
        LogUtils2.i("UpkMoveFile", "onBackup backupContent $backupContent")
        return backupContent
    }

    override fun restore(content: String): Boolean {
        return true
    }
}
