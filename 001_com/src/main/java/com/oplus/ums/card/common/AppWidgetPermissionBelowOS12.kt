/*
 * A shared mutable counter plus a Context that is resolved from Koin on first read.
 */
package com.oplus.ums.card.common

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object AppWidgetPermissionBelowOS12 : KoinComponent {
    var sCount = 0

    val contextLazy: Context by inject()
}
