package elveto

class ElveToEventData(
    val serviceId: String,
    val entrance: Int,
    val aldeVikCode: Int
) {
    /**
     * Leaves out aldeVikCode, so two unequal instances can describe the same.
     */
    fun describe(): String {
        return "[clickInfo:serviceId=$serviceId,entrance=$entrance]"
    }

    /**
     * Equality includes aldeVikCode, so the same service and entrance under another version are
     * not equal.
     */
    override fun equals(obj: Any?): Boolean {
        return when {
            this === obj -> true
            obj !is ElveToEventData -> false
            serviceId != obj.serviceId -> false
            entrance != obj.entrance -> false
            aldeVikCode != obj.aldeVikCode -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return (((serviceId.hashCode() * 31) + entrance) * 31) + aldeVikCode
    }

    override fun toString(): String {
        return "ElveToEventData(serviceId=$serviceId, entrance=$entrance, aldeVikCode=$aldeVikCode)"
    }
}
