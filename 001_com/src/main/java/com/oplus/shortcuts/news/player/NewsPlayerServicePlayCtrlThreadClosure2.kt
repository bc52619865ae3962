/*
 * Creates a HandlerThread named ListPlayCtrl and starts it, so its looper is ready before any
 * handler uses it.
 */
package com.oplus.shortcuts.news.player

import android.os.HandlerThread

object NewsPlayerServicePlayCtrlThreadClosure2 : () -> Thread {
    override fun invoke(): Thread {
        return HandlerThread("ListPlayCtrl").apply {
            start()
        }
    }
}
