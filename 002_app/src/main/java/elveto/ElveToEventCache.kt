/*
 * Holds ElveToEventCacheData under keys built from a service id, an entrance and the current time,
 * and drops each entry about two seconds after the time in its key. getInstance creates the single
 * instance along with the shared concurrent map and a single-thread scheduler. put reads the
 * timestamp from the key, stores the data and schedules its removal. WxJumpProxy checks
 * isEventCacheEmpty before it lets its service connection go.
 */
package elveto

import com.oplus.seedling.remoteviewsengine.common.log.RVELog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ElveToEventCache private constructor() {

    companion object {
        private var instance: ElveToEventCache? = null
        private var eventCache: ConcurrentHashMap<String, ElveToEventCacheData>? = null
        private var scheduler: ScheduledExecutorService? = null

        /**
         * The constructor is private, so every instance comes from here. The map and scheduler
         * therefore exist before any instance method runs, and later calls return the same
         * instance.
         */
        @Synchronized
        fun getInstance(): ElveToEventCache {
            var instance1 = ElveToEventCache.instance
            if (instance1 != null) return instance1
            instance1 = ElveToEventCache()
            instance = instance1
            eventCache = ConcurrentHashMap()
            scheduler = Executors.newSingleThreadScheduledExecutor()
            return instance1
        }
    }

    // Event keys have the form "serviceId&entrance&timestamp".
    private fun parseEventTimestamp(eventKey: String): Long? {
        val list = eventKey.split("&")
        if (list.size != 3) {
            RVELog.info(
                "SeedlingElveToEventCache",
                "parseEventTimestamp return null, size:${list.size}, event:$eventKey"
            )
            return null
        }
        // A third part that is not a number throws NumberFormatException, so put stores nothing.
        return list[2].toLong()
    }

    fun buildEventKey(serviceId: String, entrance: Int): String {
        return "$serviceId&$entrance&${System.currentTimeMillis()}"
    }

    fun isEventCacheEmpty(): Boolean {
        return eventCache?.isEmpty() == true
    }

    private fun removeExpiredEvent(eventKey: String) {
        if (eventCache?.remove(eventKey) != null) {
            RVELog.info("SeedlingElveToEventCache", "removeExpiredEvent expire key ${eventKey}")
        }
    }

    /**
     * Returns null both for a rejected key and for a key that had no earlier entry.
     */
    fun put(event: String, elveToEventCacheData: ElveToEventCacheData): ElveToEventCacheData? {
        RVELog.info("SeedlingElveToEventCache", "put $event")
        val parseEventTimestamp = parseEventTimestamp(event)
        if (parseEventTimestamp == null) {
            RVELog.error(
                "SeedlingElveToEventCache",
                "put $event failed since key format wrong"
            )
            return null
        }
        // Example: a key stamped 500 ms ago gives diff -500, which is clamped to 0, so removal
        // runs after 2000 ms. A key 1000 ms ahead is removed after 3000 ms.
        val diff = parseEventTimestamp - System.currentTimeMillis()
        val previous = eventCache?.put(event, elveToEventCacheData)
        // The event is dropped two seconds after its timestamp has passed.
        scheduler?.schedule({ removeExpiredEvent(event) }, (if (diff < 0L) 0L else diff) + 2000L, TimeUnit.MILLISECONDS)
        return previous
    }

    fun remove(event: String): ElveToEventCacheData? {
        RVELog.info("SeedlingElveToEventCache", "remove $event")
        return eventCache?.remove(event)
    }

}
