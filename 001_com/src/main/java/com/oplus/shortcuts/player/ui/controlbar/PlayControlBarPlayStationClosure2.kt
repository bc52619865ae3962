/*
 * Supplies the PlayStation singleton on demand as a no-argument function object.
 */
package com.oplus.shortcuts.player.ui.controlbar

import com.oplus.shortcuts.player.impl.PlayStation

internal object PlayControlBarPlayStationClosure2 : () -> PlayStation {
    override fun invoke(): PlayStation {
        return PlayStation.getInstance()
    }
}
