/*
 * Groups traffic details of one data type for today, last week, the week before, this month and
 * last month; any period may be null.
 */
package app.traffic

data class TrafficData(
    val dataType: Int,
    val dayTrafficData: app.traffic.TrafficDetailData?,
    val lastWeekTrafficData: app.traffic.TrafficDetailData?,
    val beforeLastWeekTrafficData: app.traffic.TrafficDetailData?,
    val monthTrafficData: app.traffic.TrafficDetailData?,
    val lastMonthTrafficData: app.traffic.TrafficDetailData?
)
