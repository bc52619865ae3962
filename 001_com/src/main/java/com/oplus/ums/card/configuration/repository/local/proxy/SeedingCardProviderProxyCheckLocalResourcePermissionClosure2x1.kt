/*
 * Runs as a suspending block that logs a resource permission message, then asks
 * SeedingSubscriptionHelper to request the overviews permission for the resource string given at
 * construction.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.ResourcePermissionLog
import com.oplus.ums.card.configuration.repository.local.impl.SeedingSubscriptionHelper
import kotlinx.coroutines.CoroutineScope

internal class SeedingCardProviderProxyCheckLocalResourcePermissionClosure2x1(private val resource: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Logging comes first, so the debug entry under the SeedingCardProviderProxy tag is
        // written even if the permission request that follows throws.
        CardLogger.debugLazy("SeedingCardProviderProxy", ResourcePermissionLog())
        // Injector.context is read each time the block runs, not captured when the block is built.
        SeedingSubscriptionHelper.requestOverviewsPermission(Injector.context, resource)
    }
}
