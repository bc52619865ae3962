/*
 * Handles a card creation. It first makes sure the service for the card is registered, then tells
 * the cached service wrapper about the new card and page.
 */
package com.oplus.ums.dynamic.manager

import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardCreateClosure(
    private val aldeVikCode: Long,
    private val manager: RunningManager,
    private val serviceId: String,
    private val seedlingCardId: String,
    private val pageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        manager.createServiceIfNeed(
            serviceId,
            seedlingCardId,
            aldeVikCode
        )
        val serviceWrapper = manager.getRunningCache().getULEService(serviceId)
        // If no wrapper is cached for serviceId, the create notification is skipped without any
        // log.
        serviceWrapper?.notifyCreate(seedlingCardId, pageId)
    }
}
