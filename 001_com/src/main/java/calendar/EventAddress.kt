/*
 * Holds an optional address, city code, coordinates and title, each defaulting to null when
 * omitted.
 */
package calendar

data class EventAddress(
    val address: String? = null,
    val cityCode: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val title: String? = null
)
