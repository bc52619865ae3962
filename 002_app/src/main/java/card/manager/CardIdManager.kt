package card.manager

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Hands out the ids of the cards that one host shows: each card of a type gets the next id of that type. */
class CardIdManager private constructor() {
    private val nextIds = ConcurrentHashMap<Int, AtomicInteger>()

    fun getCardId(cardType: Int): Int = nextIds.getOrPut(cardType) { AtomicInteger() }.incrementAndGet()

    companion object {
        private val managers = ConcurrentHashMap<Int, CardIdManager>()

        @JvmStatic
        fun getInstance(hostType: Int): CardIdManager = managers.getOrPut(hostType) { CardIdManager() }
    }
}
