/*
 * Posts a StopPlayRunnable to the ListPlayHandler instead of stopping directly, so the stop runs
 * on the handler's looper.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3

internal class ListPlayHandlerClientManagerClosure1x1(private val handler: ListPlayHandler) : () -> Unit {
        override fun invoke() {
            Logger3.log("ListPlayHandler", "All clients unregistered, stop playing")
            handler.post(StopPlayRunnable(handler))
        }
    }
