package app.event

/**
 * The user-card event codes that UserBehaviorDataManager passes on: 3 and 6 (a card marked not
 * to be recommended) and 5 (a host entry asking for a resend).
 */
object CardAction2 {
    @JvmField
    val ALLOWED_LIST = listOf(3, 5, 6)
}
