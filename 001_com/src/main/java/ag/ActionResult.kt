package ag

/** The synthetic decision's answer for one intent's action: its services, best first. */
data class ActionResult(
    val intentId: Long?,
    val action: String,
    val candidates: List<ServiceCandidate>,
)
