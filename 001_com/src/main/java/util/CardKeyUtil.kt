package util

import java.util.UUID

/**
 * Keys that tie one card's log lines together: a random seed per created card and the key built from
 * the card's unique key, its service and that seed, used as the trace id of the card's whole flow.
 */
object CardKeyUtil {

    /** A short random seed, new for each card. */
    fun getCardKeySeed(): String = UUID.randomUUID().toString().substring(0, 8)

    fun buildCardKey(uniqueCardKey: String, serviceId: String, seed: String): String =
        "cardTag:[$uniqueCardKey&_serviceId=$serviceId&_seed=$seed]"
}
