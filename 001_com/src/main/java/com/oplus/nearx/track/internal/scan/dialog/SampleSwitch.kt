package com.oplus.nearx.track.internal.scan.dialog

/** Whether the event rules' sample intervals apply; switched off, every event is kept. */
object SampleSwitch {
    @JvmStatic
    @Volatile
    var enabled: Boolean = true
}
