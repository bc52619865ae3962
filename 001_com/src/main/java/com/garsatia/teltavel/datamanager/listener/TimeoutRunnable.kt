/*
 * When run, calls onTick on the manager's current listener, if one is set; with a null listener it
 * does nothing.
 */
package com.garsatia.teltavel.datamanager.listener

import app.log.AppLogger

private const val TAG = "TimingRefreshManager"

internal class TimeoutRunnable(
    private val timingManager: TimingRefreshManager
) : Runnable {

    override fun run() {
        if (AppLogger.isDebug) AppLogger.d(TAG, "Background timeout reached, finishing activity")
        timingManager.listener?.onTick()
    }
}
