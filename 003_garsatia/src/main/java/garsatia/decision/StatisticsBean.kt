package garsatia.decision

/** One statistics event of a card that the host reports to the decision service. */
data class StatisticsBean @JvmOverloads constructor(
    val exposeId: String,
    val serviceId: String,
    val timestamp: Long,
    val eventCode: Int,
    val cardType: Int,
    val exposeDuration: Long?,
    val finalRank: Int,
    val extras: Map<String, Any?>? = null,
)
