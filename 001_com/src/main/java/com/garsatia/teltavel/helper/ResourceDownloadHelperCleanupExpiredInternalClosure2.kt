package com.garsatia.teltavel.helper

import kotlinx.coroutines.CoroutineScope

/** Deletes the expired files of the resource cache; gives how many were deleted. */
internal class ResourceDownloadHelperCleanupExpiredInternalClosure2 : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        val files = resourceCacheDir().listFiles() ?: return 0
        return files.count { it.isFile && ResourceDownloadHelper.isExpired(it) && it.delete() }
    }
}
