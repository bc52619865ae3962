package garsatia.app.groupcard

/**
 * Identifies one child card of a group card: its card type, card id, host and size. As a string it
 * reads "type&cardId&hostId&size".
 */
data class CardIdentity(
    val cardType: Int,
    val cardId: Int,
    val hostId: Int,
    val size: Int,
) {
    fun toIdentityString(): String = "$cardType&$cardId&$hostId&$size"

    companion object {
        /** The identity a string names, or null when it names none. */
        @JvmStatic
        fun convertToCardIdentity(identity: String?): CardIdentity? {
            val parts = identity?.split("&") ?: return null
            if (parts.size < 3) return null
            val numbers = parts.map { it.trim().toIntOrNull() ?: return null }
            return CardIdentity(numbers[0], numbers[1], numbers[2], numbers.getOrElse(3) { -1 })
        }
    }
}
