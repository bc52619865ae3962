package com.oplus.seedling.framework.serviceconfig

import app.dispatch.DispatchersUtil2
import app.seedling.config.ConfigDao
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.serviceconfig.ConfigListObserver
import com.oplus.seedling.sdk.serviceconfig.SeedlingConfig
import com.oplus.utrace.sdk.UTraceContext
import garsatia.app.bean.Entrance
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The seedling service configs that the entrances' hosts observe: each observer gets the configs
 * of its entrance in the card sizes it registered for, at once (read off the caller's thread) and
 * again on each change of the content SDK's configs, which are observed while any host observes.
 */
object ConfigListManager {
    private const val TAG = "ConfigListManager"
    private val dao = ConfigDao()
    private val observers = ConcurrentHashMap<Entrance, ConcurrentHashMap<ConfigListObserver, Set<Int>>>()
    private val listener: (List<SeedlingConfig>, UTraceContext) -> Unit = { list, _ ->
        observers.forEach { (entrance, map) -> map.forEach { (observer, sizes) -> notify(observer, list, entrance, sizes) } }
    }

    @Synchronized
    fun registerSeedlingConfig(entrance: Entrance, supportSize: Set<Int>, observer: ConfigListObserver) {
        val wasEmpty = observers.isEmpty()
        observers.getOrPut(entrance) { ConcurrentHashMap() }[observer] = supportSize
        if (wasEmpty) dao.registerListener(listener)
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            notify(observer, dao.query(setOf(entrance)), entrance, supportSize)
        }
    }

    @Synchronized
    fun unregister(entrance: Entrance, observer: ConfigListObserver) {
        observers[entrance]?.remove(observer)
        if (observers[entrance]?.isEmpty() == true) unregisterAll(entrance)
    }

    @Synchronized
    fun unregisterAll(entrance: Entrance) {
        observers.remove(entrance)
        if (observers.isEmpty()) dao.unregisterListener(listener)
    }

    private fun notify(observer: ConfigListObserver, list: List<SeedlingConfig>, entrance: Entrance, sizes: Set<Int>) {
        val configs = list.filter { (it.supportEntrance and entrance.entranceType) != 0 && it.size in sizes }
        SDPLog.i(TAG, "notify entrance:$entrance, sizes:$sizes, configs:${configs.size} of ${list.size}")
        observer.onConfigListChanged(configs)
    }
}
