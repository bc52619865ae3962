/*
 * Delegates to DownloadTask.queryUpkWithLock with false as the third argument and returns its
 * RepoInfo, or null, unchanged.
 */
package com.garsatia.server.content.servicedeploy

import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo

/**
 *  安装前查询服务指定版本的仓库信息，versionCode 为空时按 0 处理
 */
suspend fun queryStartInstallRepoInfo(serviceId: String, versionCode: Long?): RepoInfo? {
    return DownloadTask.queryUpkWithLock(
        serviceId,
        versionCode ?: 0L,
        false
    )
}
