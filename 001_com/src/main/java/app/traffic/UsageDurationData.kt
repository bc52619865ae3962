/*
 * Wraps a list of usage beans with an optional before-last-week time, null by default.
 */
package app.traffic

data class UsageDurationData(
    val beans: List<app.traffic.UsageDurationBean>,
    val beforeLastWeekTime: Long? = null
)
