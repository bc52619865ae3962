package app.decision.calc

/** The habit event types that a service is scored by: its habits at this time of day and on this weekday. */
object StrategyKeys {
    @JvmField
    val keys: List<String> = listOf("TIME", "WEEKDAY")
}
