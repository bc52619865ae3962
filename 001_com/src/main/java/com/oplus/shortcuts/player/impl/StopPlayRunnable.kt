/*
 * When run, stops playback through the controller returned by the handler's getPlayCtrl.
 */
package com.oplus.shortcuts.player.impl

class StopPlayRunnable(val controller: ListPlayHandler) : Runnable {
    override fun run() {
        controller.getPlayCtrl().stop()
    }
}
