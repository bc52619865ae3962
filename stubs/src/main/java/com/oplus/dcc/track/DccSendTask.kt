// Stand-in for the client of the device's data collection center (DCC), which only the vendor's
// devices have: there is no DCC to hand an event to, so the event is dropped.
package com.oplus.dcc.track

import android.content.ContentValues
import android.util.Log

class DccSendTask(
    private val manager: DccTrackManager,
    private val values: ContentValues,
    private val appId: String,
    private val eventGroup: String,
    private val eventId: String
) : Runnable {
    override fun run() {
        Log.d("DccSendTask", "no DCC on this device: appId=$appId event=${eventGroup}_$eventId dropped")
    }
}
