/*
 * Pairs a raw traffic count used for calculation with its display text; both fields are mutable.
 */
package app.traffic

data class TrafficCoverageData(
    // 用于计算的原始值
    var trafficByte: Long,

    // 用于展示的值
    var trafficString: String,


    )
