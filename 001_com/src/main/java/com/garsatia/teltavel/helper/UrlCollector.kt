/*
 * Stores each emitted resource's absolute path in a shared reference, and later emissions
 * overwrite earlier ones.
 */
package com.garsatia.teltavel.helper

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

internal class UrlCollector<T>(
    private val result: AtomicReference<String?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        result.set((value as ResourceDownloadHelper.CachedResource).absolutePath)
    }
}
