/*
 * Holds a commute's type label, its duration and an integer congestion value.
 */
package app.traffic

data class CommutingData(
    val commuteType: String,
    val duration: Long,
    val congestion: Int

)
