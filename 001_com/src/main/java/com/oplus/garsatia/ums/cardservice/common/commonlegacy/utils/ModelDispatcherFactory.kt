/*
 * Every invoke builds a fresh dispatcher over its own single-thread executor, so two invokes give
 * two separate threads; the caller owns it, and close() shuts that executor down.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Builds CardDispatchers' model dispatcher: one thread from CardModelThreadFactory.
 */
class ModelDispatcherFactory(private val index: Int) : () -> ExecutorCoroutineDispatcher {
    override fun invoke(): ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor(CardModelThreadFactory()).asCoroutineDispatcher()
}
