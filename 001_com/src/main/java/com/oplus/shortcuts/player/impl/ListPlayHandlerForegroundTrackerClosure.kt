/*
 * Forwards each foreground or background change unchanged to the handler's play controller through
 * setForeground.
 */
package com.oplus.shortcuts.player.impl

internal class ListPlayHandlerForegroundTrackerClosure(private val handler: ListPlayHandler) : (Boolean) -> Unit {
        override fun invoke(foreground: Boolean) {
            handler.getPlayCtrl().setForeground(foreground)
        }
    }
