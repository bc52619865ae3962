/*
 * When the watched binder dies, logs the subscription's describe() text and unregisters the stored
 * Messenger from the PlayClientManager; the config is used only for that log line.
 */
package com.oplus.shortcuts.player.impl

import android.os.IBinder
import android.os.Messenger
import com.oplus.shortcuts.common.log.Logger3

/**
 * 客户端 Binder 死亡时从 [PlayClientManager] 中注销对应的 Messenger
 */
class ConfigDeathRecipient(
    private val config: PlayClientManager.SubscribeConfig,
    private val manager: PlayClientManager,
    private val messenger: Messenger
) : IBinder.DeathRecipient {
    override fun binderDied() {
        Logger3.i("PlayClientManager", "client died: config=${config.describe()}")
        manager.unregisterClient(messenger)
    }
}
