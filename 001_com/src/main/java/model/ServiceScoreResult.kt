package model

/**
 * One service's habit score within an intent: [code] 0 for a habit score above 0, -2 for none,
 * -1 for a missing service id. The score may be rescaled or defaulted after it is calculated.
 */
data class ServiceScoreResult(
    @JvmField val serviceId: String,
    @JvmField var code: Int,
    @JvmField var score: Float
)
