/*
 * Collects the file path of every download record tied to a service id from the seedling cache,
 * appending them to the caller's upkPaths list.
 */
package com.garsatia.server.setting.backup

import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import app.repository.dao.DownloadInfoSafeDao
import kotlinx.coroutines.CoroutineScope

/**
 * 将所有下载信息的升级包路径追加到 upkPaths
 */
internal class UpkFileFactoryBackUpUpkFileClosure(
    private val upkPaths: MutableList<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CloudEntityManager.init()
        val servicesByIds = CloudEntityManager.seedlingCacheInfoByIdDao.queryAll()
        LogUtils2.i("UpkMoveFile", "backUpUpkFile servicesByIds:${servicesByIds}")
        CloudEntityManager.init()
        val downloadsByIds = DownloadInfoSafeDao().getDownloadsByIds(ArrayList(servicesByIds.mapNotNull { it.serviceId }))
        // A null path becomes an empty string, so upkPaths gets one entry per record and may hold
        // blanks.
        upkPaths.addAll(downloadsByIds.map { it.path ?: "" })
        LogUtils2.d("UpkMoveFile", DeferredActionCallback(upkPaths))
    }
}
