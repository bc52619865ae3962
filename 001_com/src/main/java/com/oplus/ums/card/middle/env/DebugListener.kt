package com.oplus.ums.card.middle.env

/** Told when the host's main switch state may have changed. */
fun interface DebugListener {
    fun onMainSwitchStateChanged(isMainSwitchOn: Boolean)
}
