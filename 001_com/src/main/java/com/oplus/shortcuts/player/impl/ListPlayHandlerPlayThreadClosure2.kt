/*
 * Creates the "ListPlay" HandlerThread and starts it before returning, so its looper is usable at
 * once.
 */
package com.oplus.shortcuts.player.impl

import android.os.HandlerThread

internal object ListPlayHandlerPlayThreadClosure2 : () -> HandlerThread {
        override fun invoke(): HandlerThread {
            return HandlerThread("ListPlay").apply { start() }
        }
    }
