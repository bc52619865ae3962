package garsatia.internal.datachannel

/** The card load event's process that a life-cycle request of the card SDK is recorded under. */
object CardAction2 {
    /**
     * Creating, subscribing and resizing load the card (400), a data update is a later result
     * (800), showing, hiding, resuming and pausing are its activity (600), unsubscribing and
     * destroying end it (1100); other requests are not recorded (0).
     */
    fun toEventCode(action: CardAction): Int = when (action.param?.get("life_circle")) {
        "create", "subscribed", "size_change" -> 400
        "update_data" -> 800
        "resume", "pause", "show", "hide" -> 600
        "unsubscribed", "destroy" -> 1100
        else -> 0
    }
}
