/*
 * Creates, caches and destroys ULE service wrappers keyed by serviceId, loading each one from a
 * package path that staticManagerApi supplies. createULEService takes a per-serviceId lock,
 * returns the cached wrapper if there is one, and otherwise calls realCreateUService. That method
 * loads the package, waits up to one second for a client callback, and reports the outcome through
 * TrackUtil. Only a successful load is put in the cache. The shared uServiceCache destroys every
 * service it drops, so destroyULEService and onTrimMemory end services just by removing or
 * trimming entries.
 */
package com.oplus.ums.dynamic.manager.impl

import android.content.ComponentCallbacks2
import android.content.Context
import com.oplus.ule.ULEService
import com.oplus.ule.ULEServiceClient
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.dynamic.manager.RunningServiceApi
import com.oplus.ums.dynamic.manager.RunningServiceCache
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

/**
 * Holds at most one live UleServiceWrapper per serviceId; a later create with a different
 * aldeVikCode still returns the cached one until it is destroyed or trimmed.
 */
class UleServiceManagerImpl(internal val staticManagerApi: RunningServiceApi) : RunningServiceCache {

    // <serviceId, uService>
    internal val uServiceCache = UServiceLruCache(50)
    internal val serviceTags = ConcurrentHashMap<String, String?>()
    internal val serviceLocks = ConcurrentHashMap<String, ReentrantLock>()
    /**
     * One lock per serviceId, created on first use and never removed. It serializes the
     * check-then-create below, so two concurrent calls for one id don't both load a service when
     * the first succeeds. Different ids still proceed in parallel.
     */
    private val createLocks = ConcurrentHashMap<String, ReentrantLock>()


    override fun createULEService(
        context: Context,
        serviceId: String,
        aldeVikCode: Long
    ): UleServiceWrapper? {
        LogUtils.info(TAG, "createULEService: serviceId = $serviceId, aldeVikCode = $aldeVikCode")
        // A cache hit returns the running instance even when its aldeVik differs from the
        // requested aldeVikCode.
        return createLocks.computeIfAbsent(serviceId) { ReentrantLock() }.withLock {
        // get also marks the entry as most recently used, so repeated creates keep a service away
        // from eviction.
        var uService: UleServiceWrapper? = uServiceCache.get(serviceId)
        if (uService != null) {
            val oldAldeVikCode = uService.aldeVik
            LogUtils.info(TAG, "createULEService return, " +
                "cause has same service id = $serviceId," +
                " aldeVikCode = $aldeVikCode,aldeVikRunning = $oldAldeVikCode")
            return uService
        }
        // A failed load returns null and nothing is cached, so the next call for this id tries to
        // load again.
        uService = realCreateUService(context, serviceId, aldeVikCode)
        if (uService != null) {
            uServiceCache.put(serviceId, uService)
        }
        printAllULEServiceInfo()
        return uService
        }
    }

    override fun destroyULEService(context: Context, serviceId: String): UleServiceWrapper? {
        LogUtils.infoAtLevelUser(TAG, "destroyULEService: serviceId = $serviceId")
        // LruCache.remove calls entryRemoved, so the returned wrapper's service has already been
        // destroyed. The result is null if the id was not cached.
        val uService = uServiceCache.remove(serviceId)
        printAllULEServiceInfo()
        return uService
    }


    override fun getULEService(serviceId: String): UleServiceWrapper? {
        // Takes no lock and never loads. A hit still counts as a use for LRU ordering.
        val uService = uServiceCache.get(serviceId)
        if(uService == null) {
            LogUtils.error(TAG, "getULEService: uService is null! serviceId = $serviceId")
        }
        return uService
    }


    private fun realCreateUService(context: Context,
                                    serviceId: String, aldeVikCode: Long) : UleServiceWrapper? {
        LogUtils.info(TAG, "realCreateUService, serviceId = $serviceId," +
            "aldeVikCode = $aldeVikCode")
        val startLoadTime = System.currentTimeMillis()
        // The calling thread blocks on this count-of-one latch, up to one second, until the client
        // reports onLoad or onError.
        val latch = CountDownLatch(1)
        val uService = UleServiceWrapper(context, serviceId)
        // Mutable holder shared with the client. Its element starts null and carries an error code
        // back.
        val result = Ref.ObjectRef<Int?>()
        // Set before load below, so a callback raised during loading reaches the client.
        uService.uleService.setULEServiceClient(ULEServiceClientImpl(uService, this, serviceId, context, latch, result))
        LogUtils.infoAtLevelUser(TAG, "getUpkPath: serviceId = $serviceId," +
            " aldeVikCode = $aldeVikCode")
        // Null means no package exists for this id and version, which is reported as status -2.
        val upkPath = staticManagerApi.getUpkPath(serviceId, aldeVikCode)
        if(upkPath != null) {
            LogUtils.infoAtLevelUser(ULESERVICE_TAG, "load $upkPath")
            uService.upkPath = upkPath
            // Recorded before loading. The cache-hit log in createULEService and
            // printAllULEServiceInfo read it.
            uService.aldeVik = aldeVikCode
            uService.uleService.load(upkPath)
            // Status codes: 0 for success, the client's error code after onError, -1 when no
            // callback arrives within 1000 ms, and -2 when there is no package path. For example,
            // an onError with code 5 after 300 ms reports status 5 with a loadTime of about 300.
            if (latch.await(1000L, TimeUnit.MILLISECONDS)) {
                // result stays null only when the client's onLoad fired; its onError sets it before
                // counting down, so the latch orders the write before this read.
                if(result.element == null) {
                    reportLoadStatus(
                        context,
                        serviceId,
                        "0",
                        uService.serviceInstanceId,
                        System.currentTimeMillis() - startLoadTime
                    )
                    return uService
                }
                LogUtils.debug(TAG, "realCreateUService: serviceId=$serviceId error:${result.element}")
                reportLoadStatus(
                    context,
                    serviceId,
                    "${result.element}",
                    uService.serviceInstanceId,
                    System.currentTimeMillis() - startLoadTime
                )
            } else {
                // The wrapper is dropped without being cached. A late callback can still count
                // down the latch, but nothing waits on it any more.
                LogUtils.debug(TAG, "realCreateUService: serviceId=$serviceId failed")

                reportLoadStatus(context,
                    serviceId,
                    "-1",
                    uService.serviceInstanceId,
                    System.currentTimeMillis() - startLoadTime)
            }
        } else {
            LogUtils.errorPrefixed(TAG, "realCreateUService: serviceId=$serviceId not found upk!")
            reportLoadStatus(
                context,
                serviceId,
                "-2",
                uService.serviceInstanceId,
                System.currentTimeMillis() - startLoadTime
            )
        }

        return null
    }

    private fun setULEServiceClient(
        uService: UleServiceWrapper,
        serviceId: String,
        context: Context,
        latch: CountDownLatch,
        errorCallback: (Int) -> Unit
    ) {
        uService.uleService.setULEServiceClient(object : ULEServiceClient() {
            override fun onLoad(service: ULEService) {
                latch.countDown()
            }

            override fun onError(service: ULEService, errorCode: Int) {
                LogUtils.debug(TAG, "realCreateUService: serviceId=$serviceId error:$errorCode")
                reportLoadStatus(
                    context,
                    serviceId,
                    "$errorCode",
                    uService.serviceInstanceId,
                    System.currentTimeMillis()
                )
                errorCallback(errorCode)
                latch.countDown()
            }
        })
    }

    fun printAllULEServiceInfo() {
        val builder = StringBuilder()
        // snapshot copies the entries from least to most recently used, so the loop works on a
        // stable copy. For example, entries a at version 3 and b at version 7 log as a:3, b:7,
        // with a trailing separator.
        for (mutableEntry in uServiceCache.snapshot()) {
            builder.append(mutableEntry.key)
            builder.append(":")
            builder.append(mutableEntry.value.aldeVik)
            builder.append(", ")
        }
        LogUtils.infoAtLevelUser(TAG, "printAllULEServiceInfo: " +
            "uServiceCache.size = ${uServiceCache.size()}, uServiceCache:$builder")

    }

    companion object {
        private const val TAG = "ULEServiceManagerImpl"
        private const val ULESERVICE_TAG = "ule_service"

        /**
         * Logs and uploads one ums_service_load_status event with every value sent as a string.
         * realCreateUService passes loadTime as the elapsed milliseconds since loading started.
         */
        private fun reportLoadStatus(
            context: Context,
            serviceId: String,
            status: String,
            version: String,
            loadTime: Long
        ) {
            LogUtils.infoAtLevelUser(
                TAG,
                "reportULEServiceLoadStatus:serviceId=$serviceId," +
                    "status=$status,version=$version,loadTime=$loadTime"
            )
            TrackUtil.uploadUbiquitousEvent(
                context, "ums_service_load_status", mapOf(
                    "serviceId" to serviceId,
                    "status" to status,
                    "version" to version,
                    "loadTime" to loadTime.toString()
                )
            )
        }
    }

    // LRU缓存
    override fun onTrimMemory(level: Int) {
        LogUtils.infoAtLevelUser(TAG, "onTrimMemory:$level")
        // 当前应用处于不可见状态
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // Acts only at the highest trim level and halves the cache with integer division. For
            // example, 5 entries trim to 2, which evicts the 3 least recently used and destroys
            // their services. A single entry is kept, because trimming it to 0 would empty the
            // cache.
            val size = uServiceCache.size()
            if (size > 1) {
                uServiceCache.trimToSize(size / 2)
            }
            LogUtils.infoAtLevelUser(TAG, "reduceUService:${uServiceCache.size()}")
        }
    }


}
