/*
 * A receiver that logs each broadcast's action and runs onClear for every broadcast that reaches
 * it, whatever its action.
 */
package com.oplus.shortcuts.player.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.shortcuts.common.log.Logger3

/** Receives the system's one-key clear broadcast and runs [onClear]. */
class OneKeyClearReceiver(private val onClear: () -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger3.i("OneKeyClearReceiver", "onReceive: ${intent.action}")
        onClear()
    }
}
