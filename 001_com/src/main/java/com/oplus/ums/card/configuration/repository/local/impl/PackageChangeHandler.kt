/*
 * Handles a package change event according to kind. For kind 0, the receiver must be an
 * RpkCachedScanner, and a qualifying event starts an asynchronous rescan of that event's package.
 * Any other kind does nothing.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.observer.PackageChangeEvent
import kotlinx.coroutines.launch

class PackageChangeHandler(
    private val receiver: Any,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val scanner = receiver as RpkCachedScanner
                val event = value as PackageChangeEvent
                // 4 is the event type that triggers a rescan of the package
                if (event.type == 4) {
                    // The launched coroutine is not awaited, so invoke returns before the rescan
                    // has run.
                    CoroutineScopes.getIoScope().launch(
                        block = RpkCachedScannerHandlePackageChangeClosure(scanner, event.packageName)
                    )
                }
            }
        }
    }
}
