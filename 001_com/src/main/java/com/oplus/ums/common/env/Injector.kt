package com.oplus.ums.common.env

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object Injector : KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so Koin must be started before this is read.
     */
    val context: Context by inject()
}
