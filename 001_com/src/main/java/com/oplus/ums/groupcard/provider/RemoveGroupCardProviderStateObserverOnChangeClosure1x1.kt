/*
 * Reloads the provider's cached settings remove value and then notifies of the change, both under
 * the provider's mutex.
 */
package com.oplus.ums.groupcard.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class RemoveGroupCardProviderStateObserverOnChangeClosure1x1(
    private val provider: RemoveGroupCardProvider
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Holding the lock keeps the cache write and the notification together, so concurrent
        // refreshes cannot interleave.
        provider.mutex.withLock {
            provider.appSettingsRemoveValueCache.set(provider.getSettingsRemoveValue())
            provider.notifyRusResultChange()
        }
    }
}
