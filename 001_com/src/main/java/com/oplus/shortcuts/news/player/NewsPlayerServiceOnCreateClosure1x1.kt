/*
 * Suspend lambda that ignores its scope and calls the service's stopSelfDelay with 100.
 */
package com.oplus.shortcuts.news.player

import kotlinx.coroutines.CoroutineScope

class NewsPlayerServiceOnCreateClosure1x1(private val service: NewsPlayerService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.stopSelfDelay(100L)
    }
}
