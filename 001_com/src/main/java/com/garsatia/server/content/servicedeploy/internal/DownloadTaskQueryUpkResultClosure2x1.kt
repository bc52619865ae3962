/*
 * Wraps the await of a started upk download so the caller gets either its RepoInfo or null.
 */
package com.garsatia.server.content.servicedeploy.internal

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

/**
 * 等待结果并处理取消异常。
 * Await result and handle cancellation; returns null when cancelled.
 */
internal class DownloadTaskQueryUpkResultClosure2x1(
    private val deferred: Deferred<RepoInfo?>
) : suspend (CoroutineScope) -> RepoInfo? {
    override suspend fun invoke(scope: CoroutineScope): RepoInfo? {
        return try {
            deferred.await()
        } catch (e: CancellationException) {
            LogUtils2.error("UpkManager", "queryUpk CancellationException： $e")
            null
        }
    }
}
