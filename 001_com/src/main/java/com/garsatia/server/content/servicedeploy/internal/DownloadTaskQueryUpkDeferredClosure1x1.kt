/*
 * Wraps DownloadTask.downloadUpkFileTask as a suspend function object, so a coroutine builder can
 * start the upk download with fixed arguments captured at construction.
 */
package com.garsatia.server.content.servicedeploy.internal

import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中执行 upk 下载任务并返回对应的upk数据。
 * Run the upk download task inside the coroutine and return its result.
 */
internal class DownloadTaskQueryUpkDeferredClosure1x1(
    private val metaDataInfo: MetaDataInfo,
    private val downloadUpkPath: String,
    private val serviceId: String,
    private val version: Long,
    private val fromDecision: Boolean
) : suspend (CoroutineScope) -> RepoInfo? {
    override suspend fun invoke(scope: CoroutineScope): RepoInfo? {
        // The scope argument is ignored; the five constructor values are forwarded in declaration
        // order.
        return DownloadTask.downloadUpkFileTask(
            metaDataInfo,
            downloadUpkPath,
            serviceId,
            version,
            fromDecision
        )
    }
}
