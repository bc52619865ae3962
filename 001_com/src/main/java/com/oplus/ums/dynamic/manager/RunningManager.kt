/*
 * Keeps the per-card bookkeeping for services run by the ULE engine and feeds card data to them.
 * createServiceIfNeed records a seedling card in serviceCardCacheList, runs an IO step for new
 * entries, and then asks the lazily built serviceContainer to create the service.
 * updateDataAfterCheckCache reads timestamps and an instance id out of the JSON data. It then
 * passes one or two UpdateResultEntity objects to updateDataByInstanceId. That method compares
 * them with timedDataCache and pushes either the fresh or the cached string to the service
 * wrapper. Notifications go through serviceContainer.getWrapper, so nothing is delivered for a
 * service id that has no wrapper.
 */
package com.oplus.ums.dynamic.manager

import android.content.Context
import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.CommonUtils2 as CommonUtils
import com.oplus.ums.dynamic.manager.impl.UleServiceManagerImpl
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity
import com.oplus.ums.dynamic.utils.ServiceDataUtils
import com.oplus.ums.dynamic.utils.StringUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 管理自身创建 UleServiceManagerImpl的类 （生命周期等管理由这里负责）
 */
class RunningManager(staticManagerApi: RunningService) {

    /**
     * Stored under the RunningServiceApi type; this same object is what serviceContainer is built
     * from.
     */
    internal val staticManagerApi: RunningServiceApi = staticManagerApi

    /**
     * 这里储存的是对应service的id与cardId
     */
    internal val serviceCardCacheList = HashSet<UServiceCardEntity>()

    // 缓存页面数据列表
    internal val pageDataCache = ConcurrentHashMap<String, String>()

    // 缓存时间戳数据列表
    // 0: serviceId或serviceId_instanceId  1:数据更新的时间戳  2：卡片数据
    internal val timedDataCache = ConcurrentHashMap<String, Pair<Long, String>>()

    /**
     * Application context captured at construction; it is the context handed to createService.
     */
    internal val context: Context = UmsEnv.getApplicationContext()

    /**
     * The card tasks run on the main thread, where the ULE engine starts and takes its calls; their
     * database work switches to IO.
     */
    val scope by lazy { MainScope() }
    /**
     * Built on first access from staticManagerApi; service creation and the data updates below all
     * go through this one instance, and getRunningCache returns the same object.
     */
    val serviceContainer: RunningServiceCache by lazy { UleServiceManagerImpl(this.staticManagerApi) }

    fun getRunningCache(): RunningServiceCache = serviceContainer

    /**
     * 确保该serviceid对应的service存在且对应seedlingCardId存在，
     * 若不存在，则添加到缓存
     *
     * @param serviceId
     * @param seedlingCardId
     * @param aldeVikCode
     * @return true: 创建service ， false：service已存在或serviceId无效
     */
    suspend fun createServiceIfNeed(
        serviceId: String,
        seedlingCardId: String,
        aldeVikCode: Long
    ): Boolean {
        LogUtils.info(
            "ULEServiceManager",
            "createServiceIfNeed: serviceId: $serviceId," +
                "seedlingCardId = $seedlingCardId,aldeVikCode = $aldeVikCode"
        )
        // An invalid id returns false before any cache entry is added or any service is created.
        if (!CommonUtils.isServiceIdValid(serviceId)) {
            LogUtils.error(
                "ULEServiceManager",
                "ensureCreateService: $serviceId is invalid!createServiceIfNeed return false"
            )
            return false
        }
        // Matching is by seedlingCardId alone; the serviceId of the cached entry is not compared.
        serviceCardCacheList.firstOrNull {
            it.seedlingCardId == seedlingCardId
        }?.let found@{
            // If the card is cached but no wrapper exists for serviceId, return@found ends only
            // this lambda with Unit, which is non-null, so the ?: branch below is skipped: no
            // second entry is added and no IO step runs, but execution falls through to
            // createService.
            val aldeVikCodeRunning = serviceContainer.getWrapper(serviceId)?.aldeVik
                ?: run {
                    LogUtils.warn(
                        "ULEServiceManager", "createServiceIfNeed, uServiceCardCacheList " +
                            "has same seedling card id=$seedlingCardId,but uleServiceManagerImpl not"
                    )
                    // 继续创建service
                    return@found
                }
            // 缓存中有seedling信息且service已存在
            LogUtils.info(
                "ULEServiceManager", "createServiceIfNeed:ensureCreateService: $serviceId " +
                    "has same service,seedlingCardId = $seedlingCardId" +
                    "aldeVikCode = $aldeVikCode aldeVikCodeRunning = $aldeVikCodeRunning" +
                    ",createServiceIfNeed return false"
            )
            // aldeVikCode is only logged here, not compared with the running one, so a different
            // code does not cause the service to be created again.
            return false
        } ?: let {
            // The entity is stamped with the current time in milliseconds.
            val newServiceCardsEntity = UServiceCardEntity(
                serviceId, seedlingCardId, System.currentTimeMillis()
            )
            serviceCardCacheList.add(newServiceCardsEntity)
            LogUtils.info(
                "ULEServiceManager", "createServiceIfNeed ensureCreateService: $serviceId add," +
                    "newServiceCardsEntity = $newServiceCardsEntity," +
                    "uServiceCardCacheList = $serviceCardCacheList"
            )
            // Suspends until RunningManagerCreateServiceIfNeedClosure3 has run on Dispatchers.IO
            // with the new entity, so that step finishes before createService below.
            withContext(
                Dispatchers.IO,
                RunningManagerCreateServiceIfNeedClosure3(this, newServiceCardsEntity)
            )
        }

        LogUtils.info(
            "ULEServiceManager", "createServiceIfNeed return true, seedlingCardId = $seedlingCardId"
        )
        // 正式创建service
        serviceContainer.createService(context, serviceId, aldeVikCode)
        // True means createService was called, including the case of a cached card whose wrapper
        // was not running.
        return true
    }

    /**
     * Routes one card data JSON string to the service wrapper. Example: data with a positive
     * update time, serviceInstanceId "i1" and updatePolicy 1 yields two cache updates, one under
     * the key joined from serviceId and "i1" and one under serviceId alone, both sent with policy
     * 2; with updatePolicy 0 only the joined key is updated, with policy 0.
     */
    fun updateDataAfterCheckCache(
        serviceId: String,
        seedlingCardId: String,
        pageId: String,
        data: String,
        instanceId: String,
        updatePolicy: Int,
    ) {
        LogUtils.info(
            "ULEServiceManager", "updateDataAfterCheckCache: serviceId: $serviceId, " +
                "seedlingCardId = $seedlingCardId, pageId = $pageId," +
                "data = ${data.length}, instanceId = $instanceId, updatePolicy = $updatePolicy"
        )
        LogUtils.printDetail("ULEServiceManager", "syncCardUpdateData: data = $data")
        // 从数据中解析创建时间，无效时为0
        var dataCreateTime = 0L
        runCatching {
            // A missing key gives 0, and text that is not a JSON object throws into onFailure,
            // leaving dataCreateTime at 0.
            dataCreateTime = JSONObject(data).optLong("originalUpdateTime")
            if (dataCreateTime <= 0) {
                LogUtils.error("StringUtils", "getDataCreateTimeFromData time < DEFAULT_UPDATE_TIME!")
                dataCreateTime = 0
            }
        }.onFailure {
            LogUtils.printError("StringUtils", "getDataCreateTimeFromData error: $it")
        }
        // This separate update time decides whether the timestamp cache is used at all.
        val timeFromData = StringUtils.parseUpdateTime(data)
        // Without a positive update time the data goes straight to the wrapper with an empty
        // instance id and policy 0, bypassing timedDataCache.
        if (timeFromData <= 0) {
            serviceContainer.getWrapper(serviceId)?.notifyUpdateData(
                seedlingCardId, pageId, data, "", dataCreateTime, 0
            )
        } else {
            // 从数据中解析instanceId
            var instanceIdFromData = ""
            runCatching {
                // The instance id is taken from the data, and it, not the instanceId parameter,
                // builds the cache key and the entity.
                instanceIdFromData = JSONObject(data).optString("serviceInstanceId", "")
            }.onFailure {
                LogUtils.printError("StringUtils", "getInstanceIdFromData error: $it")
            }
            // A mismatch is only logged; processing continues with the value from the data.
            if (instanceIdFromData != instanceId) {
                LogUtils.warn(
                    "ULEServiceManager", "updateDataAfterCheckCache: instanceIdFromData = " +
                        "$instanceIdFromData is not equal to instanceId = $instanceId"
                )
            }
            val instanceIdKey = StringUtils.joinServiceInstanceId(
                serviceId, instanceIdFromData
            )
            if (instanceIdFromData.isNotEmpty() && updatePolicy == 1) {
                updateDataByInstanceId(
                    instanceIdKey,
                    UpdateResultEntity(
                        serviceId,
                        seedlingCardId,
                        "",
                        data,
                        pageId,
                        0L,
                        instanceIdFromData,
                        timeFromData,
                        dataCreateTime,
                        2
                    )
                )
                // Second copy keyed by serviceId alone with an empty instance id, so the plain
                // service entry in timedDataCache also holds this data.
                updateDataByInstanceId(
                    serviceId,
                    UpdateResultEntity(
                        serviceId,
                        seedlingCardId,
                        "",
                        data,
                        pageId,
                        0L,
                        "",
                        timeFromData,
                        dataCreateTime,
                        2
                    )
                )
            } else {
                updateDataByInstanceId(
                    instanceIdKey,
                    UpdateResultEntity(
                        serviceId,
                        seedlingCardId,
                        "",
                        data,
                        pageId,
                        0L,
                        instanceIdFromData,
                        timeFromData,
                        dataCreateTime,
                        updatePolicy
                    )
                )
            }
        }
    }

    /**
     * Delivers data after a timestamp check against timedDataCache. Example: the cache holds (200,
     * A) for the key; an entity with updateTime 150 sends A again and leaves the cache as it is,
     * while updateTime 200 or 300 replaces the entry and sends the new data.
     */
    fun updateDataByInstanceId(instanceIdKey: String, updateResultEntity: UpdateResultEntity) {
        // A seedlingCardId "c1" becomes "c1_ALL"; a null id becomes "_ALL".
        val seedlingId = (updateResultEntity.seedlingCardId ?: "") + "_" + "ALL"
        val dataCache = timedDataCache[instanceIdKey]
        val timeFromCache = dataCache?.first ?: 0L
        val dataCreateTime = updateResultEntity.dataCreateTime
        val data = updateResultEntity.data ?: ""
        val serviceId = updateResultEntity.serviceId ?: ""
        val pageId = updateResultEntity.pageId ?: ""
        val instanceId = updateResultEntity.instanceId ?: ""
        val updatePolicy = updateResultEntity.updatePolicy
        val timeFromData = updateResultEntity.updateTime
        LogUtils.info(
            "ULEServiceManager",
            "updateDataByInstanceId: timeFromData = $timeFromData, " +
                "timeFromCache = $timeFromCache, dataCreateTime = $dataCreateTime, " +
                "pageId = $pageId, serviceAndInstanceId = $instanceIdKey, instanceId = $instanceId" +
                ", updatePolicy = $updatePolicy"
        )
        val dataCacheString = dataCache?.second
        // With no cache entry timeFromCache is 0 and the string is null, so the new data is always
        // taken; only a strictly older timestamp falls back to the cached string.
        if (timeFromData < timeFromCache && dataCacheString != null) {
            LogUtils.warn("ULEServiceManager", "updateDataByInstanceId: use dataCache!")
            // Only the data string comes from the cache; dataCreateTime, instanceId and
            // updatePolicy still come from the incoming entity.
            serviceContainer.getWrapper(serviceId)?.notifyUpdateData(
                seedlingId,
                pageId,
                dataCacheString,
                instanceId,
                dataCreateTime,
                updatePolicy
            )
        } else {
            // The cache is written before notifying and even when no wrapper exists for serviceId,
            // so a later, older update is answered with this data.
            timedDataCache[instanceIdKey] = Pair(timeFromData, data)
            serviceContainer.getWrapper(serviceId)?.notifyUpdateData(
                seedlingId,
                pageId,
                data,
                instanceId,
                dataCreateTime,
                updatePolicy
            )
        }
    }
}
