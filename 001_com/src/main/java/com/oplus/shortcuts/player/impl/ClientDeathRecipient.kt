/*
 * Passes the binder death callback straight to NormalPlayClient.onPlayServiceDied, with no checks
 * or state of its own.
 */
package com.oplus.shortcuts.player.impl

import android.os.IBinder

/**
 * Binder 死亡回调：通知 [NormalPlayClient.onPlayServiceDied]。
 */
class ClientDeathRecipient(private val client: NormalPlayClient) : IBinder.DeathRecipient {
    override fun binderDied() {
        client.onPlayServiceDied()
    }
}
