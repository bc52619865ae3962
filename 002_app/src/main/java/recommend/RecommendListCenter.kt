/*
 * Wraps the content SDK's recommendation lists and passes its list changes on to in-app observers,
 * grouped by entrance. The first registration for an entrance starts one SDK observation, whose
 * callback looks up that entrance's observers at the time it is called. Removing the last
 * observer, or calling unregisterAll, drops the entry and stops that observation. The three
 * methods that change registrations are synchronized on this object, so starting and stopping
 * cannot interleave.
 */
package recommend

import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.oplus.seedling.common.log.SDPLog
import garsatia.app.bean.Entrance
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The services that the content SDK recommends, for the seedling managers: all of them, those of
 * one entrance, and the entrances' observers of their lists (one content SDK observer an entrance,
 * while it has any).
 */
object RecommendListCenter {
    private const val TAG = "CardIdUtils"
    /**
     * Copy-on-write lists let the SDK callback iterate while observers are added or removed.
     */
    private val observers = ConcurrentHashMap<Entrance, CopyOnWriteArrayList<ListObserver>>()

    fun getServiceInfos(): List<ServiceInfo> = ContentSdk.getInstance().getAllList()

    fun hasService(serviceId: String): Boolean = getServiceInfos().any { it.serviceId == serviceId }

    fun getRecommendList(entrance: Entrance): List<ServiceInfo> =
        ContentSdk.getInstance().getCurRecommendList(setOf(entrance.entranceType), 0)

    @Synchronized
    fun registerObserver(entrance: Entrance, observer: ListObserver) {
        val list = observers.getOrPut(entrance) { CopyOnWriteArrayList() }
        // A duplicate observer is ignored. A size of 1 means this is the first observer, so the
        // SDK is asked to observe only once per entrance.
        if (list.addIfAbsent(observer) && list.size == 1) {
            SDPLog.i(TAG, "registerObserver, observe the list of $entrance")
            ContentSdk.getInstance().observeList(entrance.entranceType, 0, false) { services, context ->
                observers[entrance]?.forEach { it.onListChanged(services, context) }
            }
        }
    }

    @Synchronized
    fun unregisterObserver(entrance: Entrance, observer: ListObserver) {
        val list = observers[entrance] ?: return
        if (list.remove(observer) && list.isEmpty()) unregisterAll(entrance)
    }

    @Synchronized
    fun unregisterAll(entrance: Entrance) {
        // The SDK is stopped only if the entrance had an entry, so a second call does nothing.
        if (observers.remove(entrance) != null) {
            ContentSdk.getInstance().stopObserverList(entrance.entranceType, 0, false)
        }
    }
}
