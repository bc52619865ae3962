/*
 * Holds one shared card provider, fetched once through Koin injection, and two lazily built
 * AtomicBoolean flags. If injection throws, the error is logged and the provider is null, so
 * callers must handle null.
 */
package com.oplus.ums.card.middle.quickapp

import androidx.window.embedding.OsTaskSupplier
import androidx.window.embedding.SchedulerTaskSupplier
import com.oplus.ums.card.common.log.CardLogger

import java.util.concurrent.atomic.AtomicBoolean
import com.oplus.ums.card.common.Injector
import org.koin.core.component.inject

object QuickAppUtils {
    @JvmField
    val versionProvider: QuickAppCardProvider? = runCatching {
        Injector.inject<QuickAppCardProvider>().value
    }.onFailure {
        CardLogger.error("Injector", "inject has error:" + it.message)
    }.getOrNull()

    /** Whether the instant engine is available: a provider that reports a version of 0 or more. */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lazyPrimary = lazy(OsTaskSupplier(4) as () -> AtomicBoolean)

    /**
     * lazy runs the supplier on first access only, and later reads reuse that AtomicBoolean.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val lazySecondary = lazy(SchedulerTaskSupplier(4) as () -> AtomicBoolean)
}
