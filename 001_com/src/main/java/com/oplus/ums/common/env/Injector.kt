package com.oplus.ums.common.env

import android.content.Context
import com.oplus.ums.common.developer.DeveloperModeController
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object Injector : KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so Koin must be started before this is read.
     */
    val context: Context by inject()

    /**
     * The Koin binding of T, or null where none is bound: the developer-mode components are bound
     * only in builds that carry them.
     */
    inline fun <reified T : Any> injectFactoryForDeveloper(): T? = getKoin().getOrNull()

    /**
     * The developer-mode binding where the build carries one, or null: in developer builds a
     * service is unloaded as soon as one of its cards is destroyed.
     */
    fun checkIsDeveloper(serviceId: String): DeveloperModeController? = injectFactoryForDeveloper()
}
