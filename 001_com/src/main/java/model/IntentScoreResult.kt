package model

/** The habit scores of the services of one candidate intent. */
data class IntentScoreResult(
    val intentId: Long,
    val action: String,
    val scores: MutableList<ServiceScoreResult>
)
