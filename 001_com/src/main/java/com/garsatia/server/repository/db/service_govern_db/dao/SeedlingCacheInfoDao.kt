/*
 * Declares lookups of cached seedling services grouped under intent actions, along with clearing,
 * inserting and pruning operations. Only updateCache has a body, and it builds on updateQuery and
 * insertService. It gathers the actions whose service lists are non-empty and all of their
 * services. It then writes the actions through updateQuery before inserting the services. Because
 * updateQuery's comment says it deletes an action's older caches, reversing the two calls could
 * remove the rows just inserted.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.ActionInfo
import app.seedling.SeedlingCacheInfo
import com.oplus.ums.common.logger.LogUtils2

/**
 * The seedling services cached per intent action: intent_cache holds the actions
 * ([ActionInfo]), service_cache the services found for each ([SeedlingCacheInfo]).
 */
interface SeedlingCacheInfoDao {

    // 批量查询
    fun queryByIds(serviceIds: List<String>): List<SeedlingCacheInfo>

    // 按 key 批量查询缓存
    suspend fun queryService(serviceKey: String): List<SeedlingCacheInfo>

    // 按 action 查询意图及其服务
    suspend fun queryServices(actions: ArrayList<String>): Map<ActionInfo, List<SeedlingCacheInfo>>?

    suspend fun queryInTimeServices(startTime: Long, endTime: Long, nowTime: Long): Map<ActionInfo, List<SeedlingCacheInfo>>?

    // 获取指定时间有效次数指定信息
    suspend fun queryInTimeServices(
        actions: ArrayList<String>,
        startTime: Long,
        endTime: Long,
        nowTime: Long
    ): Map<ActionInfo, List<SeedlingCacheInfo>>?

    // 根据idList + 时间范围筛选指定id的缓存
    suspend fun queryOverTimeServices(
        actions: ArrayList<String>,
        startTime: Long,
        endTime: Long
    ): Map<ActionInfo, List<SeedlingCacheInfo>>?

    suspend fun queryActionInfoByActions(actions: ArrayList<String>): List<ActionInfo>

    suspend fun clearServiceCache(): Int

    suspend fun clearIntentCache(): Int

    // 添加缓存信息
    suspend fun insertService(seedlingCacheInfos: List<SeedlingCacheInfo>): LongArray

    // 按 Key 批量写入意图, 意图下的旧缓存随之删除
    suspend fun updateQuery(keys: ArrayList<ActionInfo?>): LongArray

    suspend fun deleteInvalid(timeStamp: Long): Int

    suspend fun updateCache(tributesGroupedByKey: Map<ActionInfo, List<SeedlingCacheInfo>>) {
        // Typed as nullable to match updateQuery's parameter, although only map keys are ever
        // added.
        val keysToUpdate = ArrayList<ActionInfo?>()
        val cachesToInsert = ArrayList<SeedlingCacheInfo>()
        // For example, {A -> [s1, s2], B -> []} yields keys [A] and caches [s1, s2]. B is only
        // logged, and updateQuery never touches it. An empty map still makes both calls, with
        // empty lists.
        for ((serviceGovernDataKey, tributes) in tributesGroupedByKey) {
            if (tributes.isNotEmpty()) {
                LogUtils2.log("CacheDao", "update SeedlingCacheInfo cache:$serviceGovernDataKey")
                keysToUpdate.add(serviceGovernDataKey)
                cachesToInsert.addAll(tributes)
            } else {
                LogUtils2.log("CacheDao", "value is empty: key = $serviceGovernDataKey")
            }
        }

        // 执行更新操作
        updateQuery(keysToUpdate)
        // 执行插入操作
        insertService(cachesToInsert)
    }

}
