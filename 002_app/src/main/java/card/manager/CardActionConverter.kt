package card.manager

/**
 * The tracking process a lifecycle action belongs to: loading (3100), visibility (3400) or
 * release (3800); 0 for actions that are not tracked.
 */
object CardActionConverter {
    fun convert(action: CardAction2): Int {
        if (action.type != CardAction2.TYPE_LIFE_CIRCLE) return 0
        return when (action.params?.get("life_circle")) {
            "create", "subscribed" -> 3100
            "resume", "pause" -> 3400
            "unsubscribed", "destroy" -> 3800
            else -> 0
        }
    }

    fun toSubject(action: CardAction2): Int = convert(action)
}
