/*
 * Each invoke returns a new dispatcher over its own single-thread executor, so two invokes give
 * two separate threads; the caller owns it, and close() shuts its executor down.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Builds CardDispatchers' cache dispatcher: one thread from QuickAppCardThreadFactory.
 */
class CacheDispatcherFactory(private val index: Int) : () -> ExecutorCoroutineDispatcher {
    override fun invoke(): ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor(QuickAppCardThreadFactory()).asCoroutineDispatcher()
}
