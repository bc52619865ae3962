/*
 * Splits one period's traffic into total, mobile and Wi-Fi figures, plus a per-app list.
 */
package app.traffic

data class TrafficDetailData(
    val totalData: TrafficCoverageData,
    val mobileData: TrafficCoverageData,
    val wifiData: TrafficCoverageData,
    val appTrafficList: List<app.traffic.AppTrafficData>

)
