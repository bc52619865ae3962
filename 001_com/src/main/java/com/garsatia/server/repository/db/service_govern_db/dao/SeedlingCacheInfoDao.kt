package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.ActionInfo
import app.seedling.SeedlingCacheInfo
import com.oplus.ums.common.logger.LogUtils2

interface SeedlingCacheInfoDao {

    // 批量查询
    fun queryByIds(cardTypeList: List<String>): List<SeedlingCacheInfo>

    suspend fun countAll():Int

    suspend fun queryServicesByIds(idList: ArrayList<String>): List<SeedlingCacheInfo>

    // 获取指定时间有效次数指定信息
    suspend fun queryServicesInTimeRange(
        idList: ArrayList<String>,
        startRealition: Long,
        endRealition: Long,
        currentTimeSeconds: Long
    ): List<SeedlingCacheInfo>
    // 获取服务总数
    suspend fun countServices(): Int

    // 根据idList + 时间范围筛选指定id的缓存
    suspend fun queryServiceByIdsInTime(idList: ArrayList<String>, startRealition: Long, endRealition: Long): List<SeedlingCacheInfo>

    // 批量删除指定idList的缓存
    suspend fun deleteServicesByIds(idList: ArrayList<String>)

    // 按 Key 批量删除缓存
    suspend fun deleteByKeys(keys: ArrayList<ActionInfo?>)

    /**
     * The result may be null as well as empty, so callers must handle both.
     */
    suspend fun queryGroupedByTime(
        tributeMinTime: Long,
        remTriggerMaxTime: Long,
        currentTimeSeconds: Long
    ): Map<ActionInfo?, List<SeedlingCacheInfo>>?

    // 按 key 批量查询缓存
    suspend fun queryByKey(key: String): List<SeedlingCacheInfo?>

    // 添加缓存信息
    suspend fun insertServices(services: List<SeedlingCacheInfo>): LongArray?
    suspend fun deleteOlderThan(threeMonthsinSecond: Long): Int?

    suspend fun updateCache(tributesGroupedByKey: Map<ActionInfo, List<SeedlingCacheInfo>>) {
        val keysToDelete = ArrayList<ActionInfo?>()
        val cachesToInsert = ArrayList<SeedlingCacheInfo>()
        // Only keys that have at least one entry are replaced; a key mapped to an empty list keeps
        // its existing cached rows.
        for ((serviceGovernDataKey, tributes) in tributesGroupedByKey) {
            if (tributes.isNotEmpty()) {
                LogUtils2.log("CacheDao", "update SeedlingCacheInfo cache:$serviceGovernDataKey")
                keysToDelete.add(serviceGovernDataKey)
                cachesToInsert.addAll(tributes)
            } else {
                LogUtils2.log("CacheDao", "value is empty: key = $serviceGovernDataKey")
            }
        }

        // 执行删除操作
        deleteByKeys(keysToDelete)
        // 执行插入操作
        insertServices(cachesToInsert)
    }

}
