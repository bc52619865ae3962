/*
 * Holds one app's mobile traffic figure with background and roaming values, both defaulting to
 * zero.
 */
package app.traffic

data class AppMobileDetail(
    var trafficData: TrafficCoverageData,
    var backGround: Long = 0L,
    var roaming: Long = 0L
)
