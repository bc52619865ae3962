/*
 * Maps an entrance type number to a fixed name for log lines.
 */
package seedling

/** Names of the entrance types that host cards, for logs. */
object EntranceTypeUtil {
    fun getEntranceName(entranceType: Int): String = when (entranceType) {
        1073741824 -> "host_app"
        16384 -> "speech_assistant"
        // Several types share one name. An unlisted type such as 32 becomes entrance_32.
        4, 8, 16, 64 -> "launcher_system_ui"
        256, 512 -> "seedling_secondaryhome"
        2048 -> "health"
        128 -> "ums_headset"
        65536 -> "ums_ai_flow"
        32768 -> "full_search"
        4096 -> "car_launcher"
        8192 -> "calendar"
        else -> "entrance_$entranceType"
    }
}
