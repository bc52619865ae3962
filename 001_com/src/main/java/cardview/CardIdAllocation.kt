package cardview

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Card ids of the brief's cards: each call gives the next id of the card type, so no two cards of a
 * type (whose unique key is type, card id and host) share one.
 */
object CardIdAllocation {
    private val nextIds = ConcurrentHashMap<Int, AtomicInteger>()

    fun allocateCardId(type: Int): Int = nextIds.getOrPut(type) { AtomicInteger() }.incrementAndGet()
}
