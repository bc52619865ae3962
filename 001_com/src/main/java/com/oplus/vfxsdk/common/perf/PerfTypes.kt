// Stand-in for the performance records of the COE effect engine (a native renderer that can't be had).
package com.oplus.vfxsdk.common.perf

/** One counted measure of the engine's performance. */
class PerfCounter {
    var count: Long = 0
    var total: Long = 0
}

/** The engine's performance counters and records. */
class Stat {
    var counters = HashMap<String, PerfCounter>()
    var records = HashMap<String, Any>()
}
