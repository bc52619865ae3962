/*
 * Picks the packages to retry after all scan tasks finish. Under a lock on the tracker class, it
 * selects the package (pair first) of every entry whose count (pair second) is below 2, then adds
 * 1 to every count. An entry at count 1 is rescanned and becomes 2, so it is skipped the next
 * time. Any rescan starts only after the lock is released.
 */
package com.garsatia.server.content.scan

import androidx.window.embedding.ScanTaskSupplier
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicecore.provider.CloudSettingLog
import app.fileutil.ScanIoExceptionTracker
import kotlinx.coroutines.CoroutineScope

internal class ScannerOnAllTaskFinishedClosure3 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        //取出IO异常计数小于2的pkg重新扫描，并将所有计数加1
        val needRescanPkgs = synchronized(ScanIoExceptionTracker::class.java) {
            LogUtils2.debug("ScanIoExceptionUtil", ScanTaskSupplier(8))
            val pkgs = ScanIoExceptionTracker.ioExceptionMap.filter { it.value.second < 2 }
                .map { it.value.first }.distinct()
            LogUtils2.debug("ScanIoExceptionUtil", CloudSettingLog(pkgs, 1))
            for ((key, value) in ScanIoExceptionTracker.ioExceptionMap) {
                ScanIoExceptionTracker.ioExceptionMap[key] = Pair(value.first, value.second + 1)
            }
            pkgs
        }
        if (needRescanPkgs.isNotEmpty()) {
            Scanner.scanForUpdate(needRescanPkgs.toSet(), false)
        }
    }
}
