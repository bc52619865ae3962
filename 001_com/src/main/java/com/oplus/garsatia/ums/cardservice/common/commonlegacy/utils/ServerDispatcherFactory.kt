/*
 * Each call to invoke yields a new dispatcher backed by its own single-thread executor, so results
 * never share a thread; the caller owns it, and close() stops the executor.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Builds CardDispatchers' server dispatcher: one thread from CardServerThreadFactory.
 */
class ServerDispatcherFactory(private val index: Int) : () -> ExecutorCoroutineDispatcher {
    override fun invoke(): ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor(CardServerThreadFactory()).asCoroutineDispatcher()
}
