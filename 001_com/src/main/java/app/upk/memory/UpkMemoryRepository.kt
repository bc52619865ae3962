/*
 * Keeps UpkEntity records in a process-wide map keyed by serviceId, implementing UpkDao without a
 * database. Inserts and updates store the entity itself and overwrite its id from the serviceId.
 * Lookups and deletes go straight to the map, while version-based queries, flow queries and delete
 * flags return null, an empty list or nothing. trimIfTooManyUpks removes at most one cached entry
 * per call.
 */
package app.upk.memory

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteException
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.card.Logger2
import com.garsatia.server.content.upkmanage.protocol.UpkLaunchTimeComparator
import upk.dao.UpkDao
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.Flow

/**
 * 基于内存的 Upk 存储实现
 *
 * 该单例类实现了 UpkDao 接口，提供基于内存的数据缓存能力。用于管理 Upk 数据在内存中的存取、更新与删除操作。
 *
 * ## 数据存储结构：
 * - upkCache：ConcurrentHashMap<String, UpkEntity> 存储以 serviceId 为键的数据缓存。
 * - pendingServiceIds：CopyOnWriteArraySet<String> serviceId 集合。
 *
 * ## 内存限制策略：
 * - trimIfTooManyUpks 方法会在数量达到 30 时删除按比较器排序后的第一条数据。
 *
 * @property upkCache 内存中的 Upk 数据缓存
 * @property pendingServiceIds serviceId 集合
 */
object UpkMemoryRepository : UpkDao {

    /**
     * Entries are replaced, not merged, when the same serviceId is inserted or updated again.
     */
    val upkCache = ConcurrentHashMap<String, UpkEntity> ()
    val pendingServiceIds: CopyOnWriteArraySet<String>  = CopyOnWriteArraySet()

    /**
     * 查询全部 Upk，内存实现不支持，返回 null
     */
    @Synchronized
    override fun selectAll(): Flow<List<UpkEntity>>? {
        Logger2.debug("UpkMemoryRepository", "selectAll use memory")
        // Callers of selectAll must handle null, since no flow is produced from the cache.
        return null
    }

    /**
     * 根据 serviceId 删除 Upk 实体列表
     */
    @Synchronized
    override fun deleteByServiceId(serviceId: String): Int {
        Logger2.debug("UpkMemoryRepository", "deleteByServiceId use memory:$serviceId")
        // Returns 1 or 0, like a deleted-row count; the check and the removal share the object
        // lock.
        return if (upkCache.containsKey(serviceId)) {
            upkCache.remove(serviceId)
            1
        } else {
            0
        }
    }

    /**
     * 根据版本查询 Upk
     */
    override fun selectByVersion(versionCode: Int, serviceId: String?): UpkEntity? {
        // Always returns null; lookup by version is not supported in memory.
        return null
    }

    /**
     * 获取待删除 Upk 的目录列表，内存实现不记录待删除标记，返回空列表
     */
    override fun selectAllServiceIds(): List<String>? {
        return emptyList()
    }

    /**
     * 修改 Upk
     */
    @Synchronized
    override fun update(upkEntity: UpkEntity) {
        val serviceId: String? = upkEntity.serviceId
        if (serviceId != null) {
            // A numeric serviceId becomes the id, so "42" gives 42. Any non-numeric serviceId
            // gives 0, so several entities can share id 0.
            upkEntity.id = parseLongId(serviceId)
            Logger2.debug("UpkMemoryRepository", "update use memory : ${upkEntity.serviceId}")
            upkCache.put(serviceId, upkEntity)
        }
    }

    /**
     * 插入 Upk
     */
    @Synchronized
    override fun insert(upkEntity: UpkEntity) {
        val serviceId = upkEntity.serviceId
        if (serviceId != null) {
            upkEntity.id = parseLongId(serviceId)
            upkCache.put(serviceId, upkEntity)
        }
    }

    /**
     * 根据 serviceId 查询 Upk 实体
     */
    @Synchronized
    override fun selectByServiceId(serviceId: String): UpkEntity? {
        Logger2.debug("UpkMemoryRepository", "selectByServiceId use memory:$serviceId")
        // Returns the cached instance itself, so changes made by the caller show up in the cache.
        return upkCache[serviceId]
    }

    /**
     * 标记待删除的 Upk，内存实现不支持
     */
    override fun updateDeleteFlag(versionCode: Int, serviceId: String) {
    }

    override fun deleteInvalid(){

    }

    /**
     * 清理过多的 Upk 实体
     */
    fun trimIfTooManyUpks(upkEntities: List<UpkEntity>) {
        Logger2.debug("UpkMemoryRepository", "isTooManyUpk, upkEntities size: ${upkEntities.size}")
        // Counts the list passed in, not upkCache: 30 entries trims one, and 29 trims nothing.
        val isTooManyUpk = upkEntities.size >= 30
        Logger2.info("UpkMemoryRepository", "database changed, isTooManyUpk: $isTooManyUpk")
        if (isTooManyUpk) {
            // 找出排序后的第一个 upk 并删除
            val entityToDelete: UpkEntity? = upkEntities.sortedWith(UpkLaunchTimeComparator<UpkEntity>()).firstOrNull()
            entityToDelete?.let {
                // Goes through deleteByServiceId, so only upkCache changes; the passed list keeps
                // its entries.
                deleteByServiceId(it.serviceId ?: "")
            }
            Logger2.info("UpkMemoryRepository", "upks cache size: ${upkCache.size} ")
        }
    }

    /**
     * 将字符串转换为长整型
     */
    fun parseLongId(serviceId: String): Long{
        // Any parse failure yields 0, for example "abc", or "9223372036854775808", which exceeds
        // Long.MAX_VALUE.
        return runCatching { serviceId.toLong() }
            .getOrElse { 0L }
    }

    /**
     * 判断是否为数据库异常
     */
    fun isDbException(e: Exception): Boolean {
        // Subclasses of SQLiteException also match, and IllegalStateException counts as a database
        // error too.
        return when (e) {
            is SQLiteCantOpenDatabaseException,
            is IllegalStateException,
            is SQLiteException -> true

            else -> false
        }
    }
}
