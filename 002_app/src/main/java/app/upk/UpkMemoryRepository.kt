/*
 * Holds upk records in a process-wide map keyed by serviceId and implements UpkDao over that map.
 * The OnDatabaseError methods act on the map only when the exception is a SQLite or
 * IllegalStateException error; for any other exception they return null or -1, or do nothing.
 * saveUpk inserts a record and, once the map holds 30 or more, evicts the one with the oldest
 * launch time, or install time if it was never launched. Service ids that are looked up during a
 * database error but not found are collected in a shared set. The map-reading and map-writing DAO
 * methods lock on this object.
 */
package app.upk

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteException
import app.upk.dao.UpkDao
import flow.DeferredActionCallback
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import app.card.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

internal object UpkMemoryRepository : UpkDao {
    /**
     * Only entities with a non-null serviceId are ever stored here, because insert and update
     * return early otherwise.
     */
    private val upkCache = ConcurrentHashMap<String, UpkEntity>()
    /**
     * getMissingServiceIds hands out this set itself, so callers see later additions.
     * Copy-on-write lets them iterate while error lookups keep adding to it.
     */
    private val missingServiceIds = CopyOnWriteArraySet<String>()

    fun getMissingServiceIds(): Set<String> {
        return missingServiceIds
    }

    override fun findByServiceIdAndVersion(
        serviceId: String?,
        versionCode: Int
    ): UpkEntity? {
        return null
    }

    @Synchronized
    override fun findByHostPackageName(packageName: String): UpkEntity? {
        // This is a linear scan. If several entries share a package name, which one is returned
        // depends on the map's iteration order, which is not specified.
        return upkCache.values.firstOrNull { it.hostPackageName == packageName }
    }

    override fun deleteNeedDeleted() {
    }

    override fun getNeedDeleteDirectoryPaths(): List<String> {
        return emptyList()
    }

    override fun markNeedDelete(serviceId: String, flag: Int) {
    }

    @Synchronized
    override fun insert(upkEntity: UpkEntity) {
        val serviceIdKey = upkEntity.serviceId ?: return
        // The id is the serviceId read as a number: "1024" gives 1024, while a non-numeric id such
        // as "abc" gives 0.
        upkEntity.id = parseServiceId(serviceIdKey)
        upkCache[serviceIdKey] = upkEntity
    }

    @Synchronized
    override fun update(upkEntity: UpkEntity) {
        val serviceIdKey = upkEntity.serviceId ?: return
        Logger2.debug("UpkMemoryRepository", "update use memory : ${upkEntity.serviceId}")
        // Unlike insert, this leaves the entity's id unchanged and adds the entry if it was
        // missing.
        upkCache[serviceIdKey] = upkEntity
    }

    @Synchronized
    override fun deleteByServiceId(serviceId: String): Int {
        Logger2.debug("UpkMemoryRepository", "deleteByServiceId use memory:$serviceId")
        // The return value works like a row count: 1 when an entry was removed, 0 when none
        // existed.
        if (!upkCache.containsKey(serviceId)) {
            return 0
        }
        upkCache.remove(serviceId)
        return 1
    }

    override fun findAll(): DeferredActionCallback<List<UpkEntity?>>? {
        synchronized(this) {
            Logger2.debug("UpkMemoryRepository", "selectAll use memory")
            return null
        }
    }

    @Synchronized
    public override fun findPendingByServiceId(serviceId: String): UpkEntity? {
        Logger2.debug("UpkMemoryRepository", "selectByServiceId use memory:$serviceId")
        return this.upkCache.get(serviceId)
    }

    private fun parseServiceId(serviceId: String): Long {
        return try {
            serviceId.toLong()
        } catch (th: Throwable) {
            0L
        }
    }

    fun reloadOnDatabaseError(e: Exception) {
        if (isDatabaseError(e)) {
            findAll()
        }
    }

    fun selectByServiceIdOnDatabaseError(
        serviceId: String,
        e: Exception
    ): UpkEntity? {
        if (!isDatabaseError(e)) {
            return null
        }
        // A miss records the serviceId in missingServiceIds. Repeated misses for the same id are
        // stored only once.
        return findPendingByServiceId(serviceId).apply {
            if (this == null) {
                missingServiceIds.add(serviceId)
            }
        }
    }

    fun selectByPackageNameOnDatabaseError(
        packageName: String,
        e: Exception
    ): UpkEntity? {
        if (!isDatabaseError(e)) {
            return null
        }
        return findByHostPackageName(packageName)
    }

    fun deleteOnDatabaseError(
        serviceId: String,
        e: Exception
    ): Int {
        if (isDatabaseError(e)) {
            return deleteByServiceId(serviceId)
        }
        // -1 tells a non-database exception apart from 0, which means the entry was not cached.
        return -1
    }

    fun saveUpkOnDatabaseError(
        upkEntity: UpkEntity,
        e: Exception
    ) {
        if (isDatabaseError(e)) {
            saveUpk(upkEntity)
        }
    }

    fun saveUpk(upkEntity: UpkEntity) {
        Logger2.debug(
            "UpkMemoryRepository",
            "insert upkEntity id:${upkEntity.serviceId} use memory"
        )
        runCatching {
            insert(upkEntity)
            // All cached entries are passed, so the 30-entry limit is checked against the whole
            // cache. Any failure in insert or trimming is swallowed.
            trimOldestUpks(upkCache.values.toList())
        }
    }

    fun refreshUpk(upkEntity: UpkEntity) {
        update(upkEntity)
    }

    fun updateUpkOnDatabaseError(
        upkEntity: UpkEntity,
        e: Exception
    ) {
        if (isDatabaseError(e)) {
            update(upkEntity)
        }
    }

    private fun isDatabaseError(e: Exception): Boolean {
        // Any other exception type leaves the cache untouched.
        return e is SQLiteCantOpenDatabaseException ||
                e is IllegalStateException ||
                e is SQLiteException
    }

    /**
     * 判断upk数量 >= 30
     */
    private fun isTooManyUpk(upkEntities: List<UpkEntity>?): Boolean {
        if (upkEntities == null) {
            return false
        }
        Logger2.debug("UpkMemoryRepository", "isTooManyUpk, upkEntities size: ${upkEntities.size}")
        // The list is checked after the insert, so 30 entries go down to 29. At most one entry is
        // evicted per save.
        return upkEntities.size >= 30
    }

    private fun findOldestUpk(upkEntities: List<UpkEntity>?): UpkEntity? {
        // The list is sorted ascending, so index 0 holds the entry with the earliest time.
        val sortedUpks = upkEntities?.sortedWith(UpkLaunchTimeComparator())
        return if (sortedUpks.isNullOrEmpty()) null else sortedUpks[0]
    }

    private fun trimOldestUpks(upkEntities: List<UpkEntity>?) {
        val isTooManyUpk = isTooManyUpk(upkEntities)
        Logger2.info("UpkMemoryRepository", "database changed, isTooManyUpk: $isTooManyUpk")
        if (isTooManyUpk) {
            findOldestUpk(upkEntities)?.let {
                // The entity just inserted can be the one evicted if its time sorts first, for
                // example when both its launch and install times are 0.
                deleteByServiceId(it.serviceId.orEmpty())
            }
            Logger2.info("UpkMemoryRepository", "upks cache size: ${upkCache.size} ")
        }
    }

    /**
     * upk最后启动时间排序比较器
     */
    class UpkLaunchTimeComparator : Comparator<UpkEntity> {
        /**
         * A zero lastLaunchTime falls back to installTime. For example, A with launch 0 and
         * install 100 against B with launch 50 compares 100 with 50, so B sorts first and is
         * evicted first.
         */
        override fun compare(first: UpkEntity, second: UpkEntity): Int {
            return compareValues(
                if (first.lastLaunchTime != 0L) first.lastLaunchTime else first.installTime,
                if (second.lastLaunchTime != 0L) second.lastLaunchTime else second.installTime
            )
        }
    }
}
