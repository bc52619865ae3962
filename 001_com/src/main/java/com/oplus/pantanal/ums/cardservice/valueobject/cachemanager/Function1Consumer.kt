package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import io.reactivex.functions.Consumer

/**
 * Adapts a [Function1] to a consumer. Its other R8-merged role, a media3 listener notifier that
 * hands each playback listener the player's current value (on media3's internal player and
 * listener types by their scrambled names, which no served API gives), is not built: nothing in
 * the app creates it.
 */
class Function1Consumer(@JvmField val target: Any?, @JvmField val mode: Int) : Consumer<Any?> {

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
}
