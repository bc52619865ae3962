package com.oplus.seedling.sdk.pid

/** Told by the plug-in when the process ids of the hosts or of the UMS change. */
fun interface PidObserver {
    fun onPidChanged(pidInfo: PidInfo)
}
