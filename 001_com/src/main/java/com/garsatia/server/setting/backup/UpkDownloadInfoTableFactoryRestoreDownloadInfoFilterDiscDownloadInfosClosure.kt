/*
 * Keeps only the local download infos whose serviceId appears in the result BriefResult.file gives
 * for the given ids.
 */
package com.garsatia.server.setting.backup

import com.oplus.ums.common.logger.LogUtils2
import app.service.entity.DownloadInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 仅保留服务 id 已被发现的本地下载信息
 */
internal class UpkDownloadInfoTableFactoryRestoreDownloadInfoFilterDiscDownloadInfosClosure(
    private val filterLocalDownloadIds: List<String>,
    private val filterLocalDownloadInfos: List<DownloadInfo>
) : suspend (CoroutineScope) -> List<DownloadInfo> {
    override suspend fun invoke(scope: CoroutineScope): List<DownloadInfo> {
        // If file is null or its call returns null, discoveryIds is empty and every info is
        // filtered out.
        val discoveryIds = BriefResult.file?.invoke(filterLocalDownloadIds)?.map { it.serviceId } ?: emptyList()
        LogUtils2.i("UpkMoveFile", "on restore discoveryIds $discoveryIds")
        return filterLocalDownloadInfos.filter { discoveryIds.contains(it.serviceId) }
    }
}
