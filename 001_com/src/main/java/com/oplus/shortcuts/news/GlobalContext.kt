/*
 * Gives callers outside Koin static access to an Android Context, taken from the AppContext that
 * Koin resolves on first use and then keeps.
 */
package com.oplus.shortcuts.news

import android.content.Context
import com.oplus.shortcuts.api.AppContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools

object GlobalContext : KoinComponent {

    @JvmField
    val shortcutsApiLazy = lazy(KoinPlatformTools.defaultLazyMode()) { get<AppContext>() }

    @JvmStatic
    fun getAppContext(): Context {
        return shortcutsApiLazy.value.getContext()
    }
}
