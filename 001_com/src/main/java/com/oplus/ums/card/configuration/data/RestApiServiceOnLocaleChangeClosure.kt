/*
 * Handles a locale change for the service. Without delay it requests all data at once. With delay
 * it takes the service's retry lock, cancels any still active retry job and stores a newly
 * launched IO-scope job in its place.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class RestApiServiceOnLocaleChangeClosure(
    private val service: RestApiService,
    private val delay: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CardLogger.info("RestApiService", "onLocaleChange delay: $delay", false)
        if (!delay) {
            service.requestAllData(16, null)
        } else {
            val lock = service.retryJobLock.value
            // Holding the lock makes the check, cancel and replace one step, so two overlapping
            // locale changes cannot each launch a job.
            lock.withLock {
                // Cancel a still running retry job before starting a new one
                runCatching {
                    if (service.retryJob?.isActive == true) {
                        service.retryJob?.cancel()
                    }
                }.onFailure {
                    CardLogger.debugLazy("RestApiService") { it.toString() }
                }
                service.retryJob = CoroutineScopes.getIoScope().launch(
                    block = RestApiServiceOnLocaleChangeClosure1x1x1(service)
                )
            }
        }
    }
}
