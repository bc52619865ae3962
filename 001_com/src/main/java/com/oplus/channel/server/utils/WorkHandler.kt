/*
 * Lazily starts one HandlerThread and serves a Handler on its looper; once quitSafely clears it,
 * the next getInstance starts a fresh thread.
 */
package com.oplus.channel.server.utils

import android.os.Handler
import android.os.HandlerThread

/**
 * The channel's one worker thread: callbacks to the business and request timeouts run here.
 */
class WorkHandler private constructor(private val thread: HandlerThread) : Handler(thread.looper) {

    fun quitSafely() {
        synchronized(WorkHandler::class.java) {
            thread.quitSafely()
            // Only the current instance clears the slot, so quitting a stale handler leaves a
            // newer one in place.
            if (instance === this) {
                instance = null
            }
        }
    }

    companion object {
        private var instance: WorkHandler? = null

        @JvmStatic
        fun getInstance(): WorkHandler = synchronized(WorkHandler::class.java) {
            instance ?: WorkHandler(HandlerThread("channel_server_work").apply { start() }).also { instance = it }
        }
    }
}
