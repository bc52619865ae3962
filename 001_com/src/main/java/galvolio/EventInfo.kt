/*
 * Holds an event id and its parameter map, with value equality and hashing built on both.
 */
package galvolio

class EventInfo(val eventId: Int) {
    /**
     * Must be assigned before equals, hashCode or toString runs, or they throw
     * UninitializedPropertyAccessException.
     */
    lateinit var params: MutableMap<String, Any>

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EventInfo) {
            return false
        }

        val o = other as EventInfo
        if (eventId != o.eventId) {
            return false
        }
        if (params != o.params) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = eventId.hashCode()
        // Uses the same two fields as equals, so equal events hash alike; changing the map
        // afterwards changes the hash.
        result = 31 * result + params.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventInfo(mEventId=" + eventId + ", mParams=" + params + ')'
    }
}
