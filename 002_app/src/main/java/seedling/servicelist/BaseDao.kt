package seedling.servicelist

import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import garsatia.app.bean.Entrance
import java.util.concurrent.ConcurrentHashMap

/**
 * The static SDK's side of a service list: queried for the entrances that are registered, and
 * observed while any entrance is; each change reaches the listeners with a trace context of its own.
 */
abstract class BaseDao<T : Any> {
    private val observers = ConcurrentHashMap<(List<T>, UTraceContext) -> Unit, (List<T>, Long?) -> Unit>()

    /** The current list for the entrances named in [entranceSet]. */
    abstract fun queryCurrentList(entranceSet: Set<String>): List<T>

    abstract fun registerObserver(observer: (List<T>, Long?) -> Unit)

    abstract fun unregisterObserver(observer: (List<T>, Long?) -> Unit)

    fun query(entrances: Set<Entrance>): List<T> = queryCurrentList(entrances.map { it.name }.toSet())

    /** The types of the entrances named in [entranceSet]; names that no entrance has are left out. */
    protected fun resolveEntranceTypes(entranceSet: Set<String>): Set<Int> =
        entranceSet.mapNotNull { name -> Entrance.values().firstOrNull { it.name == name }?.entranceType }.toSet()

    fun registerListener(listener: (List<T>, UTraceContext) -> Unit) {
        val observer: (List<T>, Long?) -> Unit = { list, _ -> listener(list, UTrace.start(null, "serviceList", "onChanged")) }
        if (observers.putIfAbsent(listener, observer) == null) registerObserver(observer)
    }

    fun unregisterListener(listener: (List<T>, UTraceContext) -> Unit) {
        observers.remove(listener)?.let { unregisterObserver(it) }
    }
}
