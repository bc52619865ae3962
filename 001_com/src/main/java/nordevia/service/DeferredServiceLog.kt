/*
 * Builds service-related log text on demand, so the string is assembled only when a logger invokes
 * it.
 */
package nordevia.service

import com.garsatia.server.decision.result.DeathWatchConstants

// Lazily built log message; kind selects which message is produced.
class DeferredServiceLog(
    val items: List<*>,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        // Kind 0 reports the list with its size, e.g. two items give size: 2. Kinds 1 and 2 report
        // the fixed id lists and the reduce list, and any other kind reports only the size.
        return when (kind) {
            0 -> {
                val value: Int = items.size
                "setNewServiceSwitch, services: " + items + " size: " + value
            }
            1 -> {
                "findDeathListId " +
                        "serviceIds: " + items + ", mdp_list:" + DeathWatchConstants.DEATH_WATCH_LIST + ", local_list:536878018,536878801,536878737"
            }
            2 -> {
                "filterReduceService the reduce list : " + items
            }
            else -> {
                "insertAll size: " + items.size
            }
        }
    }
}
