package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import androidx.media3.exoplayer.m1_2
import callbacks.ValueConsumer
import events.ListenerNotifier
import playback.PlaybackEvents

/**
 * Adapts a [Function1] to a consumer, and notifies playback listeners
 * with the player's current value.
 */
class Function1Consumer(@JvmField val target: Any?, @JvmField val mode: Int) :
    ValueConsumer<Any?>, ListenerNotifier.NotifyAction<Any?> {

    /**
     * Both modes behave the same way. The target must be a Function1, and its return value is
     * discarded.
     */
    override fun accept(obj: Any?) {
        when (mode) {
            0 -> {
                (target as Function1<Any?, Any?>).invoke(obj)
                return
            }
            else -> {
                (target as Function1<Any?, Any?>).invoke(obj)
                return
            }
        }
    }

    /**
     * The mode is ignored here. The target must be the player, and each listener receives its
     * current value.
     */
    override fun invoke(obj: Any?) {
        val player = target as m1_2
        (obj as PlaybackEvents.EventListener).onPlayerUpdate(player.L)
    }
}
