/*
 * Takes a copy of the scanner's cached configs while holding its scan mutex and hands it to
 * CachedScanner.notifyDataChange when any config's dependentPackage is the changed package.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Re-publishes the cached configs when one of them depends on [pkg].
 */
internal class CachedScannerHandlePackageChangeClosure(
    private val scanner: CachedScanner,
    private val pkg: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scanner.scanMutex.withLock {
        val currentConfigs = scanner.configSubject.value?.toMutableList() ?: mutableListOf()
        if (pkg.isEmpty()) {
            return
        }
        // Matching is case-sensitive (ignoreCase false), and a null cache becomes an empty list,
        // so it never triggers a notification.
        if (currentConfigs.any { it.dependentPackage.equals(pkg, false) }) {
            CachedScanner.notifyDataChange(scanner, currentConfigs)
        }
        }
    }
}
