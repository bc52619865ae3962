package utils

import com.oplus.seedling.sdk.seedling.SeedlingIntent

/** The trace record of one card's start, which the start's steps add to. */
object TraceMapUtils {
    @JvmStatic
    fun create(entrance: String, intent: SeedlingIntent): MutableMap<String, String> =
        mutableMapOf("entrance" to entrance, "serviceId" to intent.serviceId)
}
