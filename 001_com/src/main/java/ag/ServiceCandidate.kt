package ag

/** A service that the synthetic decision keeps for an action, with the score the decision points gave it. */
data class ServiceCandidate(
    @JvmField val serviceId: String?,
    @JvmField var score: Float = 0f,
    @JvmField var extInfo: String? = null,
    @JvmField var bizData: String? = null,
    @JvmField var decisionPolicyId: String? = null,
)
