/*
 * Keeps one observation per observer key in a concurrent map, so register, unregister and reads
 * may run on different threads at once; a later register under the same key replaces the earlier
 * observation.
 */
package card.manager

import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The UI-data and config observations a host holds, by observer key, until it releases them. */
object ObserverRegistry {

    class Observation(
        val cardConfig: PluginDecisionCardConfig?,
        val callbackId: String,
        val block: Any,
        val params: JSONObject?,
        val entrance: Int,
    )

    private val observations = ConcurrentHashMap<String, Observation>()

    fun register(
        cardConfig: PluginDecisionCardConfig?,
        callbackId: String,
        block: Any,
        observerKey: String,
        params: JSONObject?,
        entrance: Int,
    ) {
        observations[observerKey] = Observation(cardConfig, callbackId, block, params, entrance)
    }

    fun unregister(owner: String, observerKey: String, entrance: Int) {
        observations.remove(observerKey)
    }

    /**
     * Builds a new list from the map's current values, so later registers or removals don't change
     * a list already returned.
     */
    fun observationsOf(entrance: Int): List<Observation> = observations.values.filter { it.entrance == entrance }
}
