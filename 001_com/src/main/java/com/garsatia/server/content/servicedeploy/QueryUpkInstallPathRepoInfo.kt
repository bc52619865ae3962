/*
 * Passes serviceId, versionCode (or 0 when it is null) and false to DownloadTask.queryUpkWithLock,
 * the same call queryStartInstallRepoInfo makes, and returns its result as is.
 */
package com.garsatia.server.content.servicedeploy

import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

/**
 *  查询服务指定版本的仓库信息，versionCode 为空时按 0 处理
 */
suspend fun queryUpkInstallPathRepoInfo(serviceId: String, versionCode: Long?): RepoInfo? {
    return DownloadTask.queryUpkWithLock(
        serviceId,
        versionCode ?: 0L,
        false
    )
}
