/*
 * Runs on a package change: reads the cached local card configs from the scanner's repository and,
 * for a non-empty package, hands the whole list to notifyDataChange.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import kotlinx.coroutines.CoroutineScope

internal class RpkCachedScannerHandlePackageChangeClosure(
    private val scanner: RpkCachedScanner,
    private val pkg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val allLocalCardConfigs: MutableList<RpkLocalCardConfig> =
            scanner.cacheRepository.queryCards().toMutableList()
        // 仅当变更的包命中本地 rpk 卡片配置时才重新刷新
        if (pkg.isNotEmpty()) {
            // This is a prefix test, not equality: pkg "com.a" matches "com.a.card" and also
            // "com.ab".
            if (allLocalCardConfigs.any { it.packageName.startsWith(pkg) }) {
                scanner.notifyDataChange(allLocalCardConfigs)
            }
        }
    }
}
