/*
 * Resolves Component implementations through ServiceLoader and caches them per requested class.
 * getService checks the cache, then checks again under the object's lock so only one thread loads
 * a missing service; null results are not cached, so later calls retry.
 */
package com.oplus.ums.common.component

import com.oplus.ums.common.logger.LogUtils2
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

object ComponentManager {
    private const val TAG = "ComponentManager"

    private val serviceCache = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Component> getService(serviceClz: Class<T>): T? =
        serviceCache[serviceClz] as? T ?: synchronized(this) {
            // 再检测一次
            val d2service = serviceCache[serviceClz] as? T
            d2service ?: run {
                loadService(serviceClz)?.apply {
                    serviceCache[serviceClz] = this
                }
            }
        }

    fun <T : Component> loadService(serviceClz: Class<T>): T? =
        try {
            // Takes the first provider found; a ServiceConfigurationError is logged and yields
            // null.
            ServiceLoader.load(serviceClz).firstOrNull()
        } catch (e: ServiceConfigurationError) {
            LogUtils2.LogFacade.e(TAG, "getService has exception = ${e.message}")
            null
        }
}
