package com.oplus.ums.card.middle.quickapp

import androidx.window.embedding.g_2
import androidx.window.embedding.v_2
import androidx.window.embedding.w_2
import com.oplus.ums.card.common.Injector
import org.koin.core.component.inject

object QuickAppUtils {
    @JvmField
    val versionProvider: QuickAppCardProvider? = runCatching {
        Injector.inject<QuickAppCardProvider>().value
    }.onFailure {
        g_2.b("inject has error:", it.message, "Injector")
    }.getOrNull()

    @JvmField
    val lazyPrimary = lazy(v_2(4))

    @JvmField
    val lazySecondary = lazy(w_2(4))
}
