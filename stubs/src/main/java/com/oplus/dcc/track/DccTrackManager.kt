// Stand-in for the client of the device's data collection center (DCC), which only the vendor's
// devices have: it keeps the client's request firewall, and a DCC that isn't there takes nothing.
package com.oplus.dcc.track

import android.content.Context
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap

class DccTrackManager(val context: Context) {
    /** lets each "appId_group_id" key send at most [RequestFirewall.maxRequests] events a period */
    val requestFirewall = RequestFirewall()

    class RequestFirewall(val periodMs: Long = 60_000L, val maxRequests: Long = 100L) {
        val requestTimes: MutableMap<String, Queue<Long>> = ConcurrentHashMap()
    }

    companion object {
        @JvmStatic
        @Volatile
        var instance: DccTrackManager? = null
    }
}
