/*
 * Holds one schedule's five values. hashCode folds them with the multiply-by-31 scheme and maps a
 * null initData to 0. toString lists the fields in that hash order rather than in declaration
 * order.
 */
package app.teltavel.sync

data class KeySchedule(
    val initData:String?,
    val departureTime:Long,
    val serviceId:String,
    val id:String,
    val tripType:String,
) {
    override fun hashCode(): Int {
        var result = initData?.hashCode() ?: 0
        result = result * 31 + serviceId.hashCode()
        result = result * 31 + id.hashCode()
        result = result * 31 + tripType.hashCode()
        result = result * 31 + departureTime.hashCode()
        return result
    }

    override fun toString(): String =
        "KeySchedule(initData=$initData, serviceId=$serviceId, id=$id, tripType=$tripType, departureTime=$departureTime)"
}
