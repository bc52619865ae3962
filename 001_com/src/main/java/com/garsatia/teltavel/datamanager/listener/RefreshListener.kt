/*
 * Turns BroadcastCallback events into non-forced DataChangeManager notifications, for both timer
 * ticks and received intents. They reach listeners at once only while the manager is marked
 * background; otherwise they stay pending.
 */
package com.garsatia.teltavel.datamanager.listener

import android.content.Intent
import app.log.AppLogger

private const val TAG = "DataChangeManager"

class RefreshListener(private val dataChangeManager: DataChangeManager) :
    BroadcastCallback {
    override fun onTick() {
        if (AppLogger.isDebug) AppLogger.d(TAG,
            ("Countdown over detected, isBackgroundApp: ${dataChangeManager.isBackgroundApp}")
        )
        dataChangeManager.notifyDataChange(null, "Countdown over", false)
    }

    override fun onIntent(intent: Intent) {
        if (AppLogger.isDebug) AppLogger.d(TAG,
            ("onNewIntentRefreshActivity detected, isBackgroundApp=${dataChangeManager.isBackgroundApp}, listenerCount=${dataChangeManager.listeners.size}")
        )
        dataChangeManager.notifyDataChange(null, "New intent received", false)
    }
}
