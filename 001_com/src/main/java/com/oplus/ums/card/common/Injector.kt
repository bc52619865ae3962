package com.oplus.ums.card.common

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Static access to the Koin-provided Context; reading it before Koin starts throws.
 */
object Injector : KoinComponent {
    val contextLazy: Context by inject()
    val context: Context
        get() = contextLazy

    /** The registered instance of [T], or null when nothing registers one. */
    inline fun <reified T : Any> injectFactory(): T? = getKoin().getOrNull<T>()

    /** The instance of [T] registered under the name [name], or null when none is. */
    inline fun <reified T : Any> factoryByName(name: String): T? = getKoin().getOrNull<T>(named(name))
}
