package com.oplus.ums.card.middle.quickapp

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
    val lazyPrimary = lazy {
        AtomicBoolean(versionProvider != null && versionProvider.getInstantEngineVersion(Injector.context) > -1)
    }

    /** Starts true; whoever holds it clears it. */
    @JvmField
    val lazySecondary = lazy { AtomicBoolean(true) }
}
