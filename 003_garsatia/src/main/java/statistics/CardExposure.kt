package statistics

/** Exposure of the group card's cards, as its statistics count it. */
object CardExposure {
    /** What brought a card to front. */
    enum class TriggerType2 { SWIPE_CARD, EXPLICIT_SHOW, FOCUS_GRAB }
}
