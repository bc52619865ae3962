package com.oplus.ums.dynamic.manager

import android.content.Context
import com.oplus.ums.dynamic.manager.impl.UleServiceWrapper

/**
 * The ULE services that the running service keeps loaded, one wrapper per service id. The
 * running manager and its card tasks reach them under the names below.
 */
interface RunningServiceCache {

    fun createULEService(context: Context, serviceId: String, aldeVikCode: Long): UleServiceWrapper?

    fun destroyULEService(context: Context, serviceId: String): UleServiceWrapper?

    fun getULEService(serviceId: String): UleServiceWrapper?

    fun onTrimMemory(level: Int)

    fun createService(context: Context, serviceId: String, aldeVikCode: Long) =
        createULEService(context, serviceId, aldeVikCode)

    fun addService(context: Context, serviceId: String, aldeVikCode: Long) =
        createULEService(context, serviceId, aldeVikCode)

    fun removeULEService(context: Context, serviceId: String) = destroyULEService(context, serviceId)

    fun clearService(context: Context, serviceId: String) = destroyULEService(context, serviceId)

    fun getWrapper(serviceId: String) = getULEService(serviceId)

    fun findService(serviceId: String) = getULEService(serviceId)
}
