package com.garsatia.server.content.scan

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that scans one package through Scanner, passing true.
 */
internal class ScannerSyncScanPkgClosure2(private val pkgName: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Scanner.scanPackage(pkgName, true)
    }
}
