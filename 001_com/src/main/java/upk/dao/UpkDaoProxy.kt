/*
 * Wraps a database-backed UpkDao so that each call first goes to the database and catches any
 * exception. Failures that UpkMemoryRepository.isDbException accepts fall back to the in-memory
 * repository, while other failures become null, -1 or a log line. Insert and update look up the
 * stored row by version code and service id, then merge into it or insert a new row.
 * UpkMemoryRepository.pendingServiceIds is shared state: selectByServiceId adds ids it could not
 * find after a database failure, and later successful inserts and updates mirror entities with
 * those ids into memory.
 */
package upk.dao

import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.database.SeedlingDatabase
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import kotlinx.coroutines.flow.Flow
import app.card.Logger2 as Logger
import app.upk.memory.UpkMemoryRepository

class UpkDaoProxy : UpkDao {
    /**
     * Resolved once, when the proxy is constructed, so StaticSdk.instance must already supply a
     * context at that point.
     */
    @JvmField
    val dao: UpkDao = SeedlingDatabase.getInstance(StaticSdk.instance.getContext()).upkDao()

    /**
     * Works as an upsert keyed on versionCode and serviceId. A failed lookup returns null from
     * selectByVersion, so that case also falls through to dao.insert.
     */
    override fun insert(upkEntity: UpkEntity) {
        try {
            val oldData: UpkEntity? =
                selectByVersion(upkEntity.versionCode, upkEntity.serviceId)
            if (oldData != null) {
                Logger.debug(TAG, "insert--- update upkEntity:$upkEntity")
                Logger.debug(TAG, "insert--- db info:$oldData")
                // Only these five fields are merged here. Unlike update, the stored lastLaunchTime
                // and filesDirectoryPath are kept.
                oldData.needDelete = upkEntity.needDelete
                oldData.hostPackageName = upkEntity.hostPackageName
                oldData.clickJsonString = upkEntity.clickJsonString
                oldData.hostComponentName = upkEntity.hostComponentName
                oldData.useTemplate = upkEntity.useTemplate
                dao.update(oldData)
            } else {
                Logger.debug(TAG, "insert upkEntity:$upkEntity")
                dao.insert(upkEntity)
            }
            // Mirrors the caller's entity, not the merged oldData, so memory may lack stored
            // fields that the database row kept.
            cacheEntity(upkEntity)
        } catch (e: Exception) {
            Logger.error(TAG, "insert error", e)
            val instance = UpkMemoryRepository
            if (instance.isDbException(e)) {
                Logger.info(TAG_MEMORY, "insert upkEntity id:${upkEntity.serviceId} use memory")
                // runCatching discards memory-side failures, so insert never throws to its caller.
                runCatching {
                    instance.insert(upkEntity)
                    // Trimming is given every cached entity here, whereas cacheEntity passes only
                    // the new one.
                    instance.trimIfTooManyUpks(instance.upkCache.values.toList())
                }
            }
        }
    }

    // Mirrors the entity into the memory repository when its service id is waiting there.
    private fun cacheEntity(upkEntity: UpkEntity) {
        val instance = UpkMemoryRepository
        val pendingServiceIds = instance.pendingServiceIds
        val serviceId: String? = upkEntity.serviceId
        if (pendingServiceIds.isNotEmpty() && pendingServiceIds.contains(serviceId)) {
            Logger.info(TAG_MEMORY, "insert upkEntity id:$serviceId use memory")
            runCatching {
                instance.insert(upkEntity)
                // Only the single inserted entity is passed for trimming.
                instance.trimIfTooManyUpks(listOf(upkEntity))
            }
        }
    }

    /**
     * Same lookup-then-merge as insert, but it also copies lastLaunchTime and filesDirectoryPath.
     * A missing row is inserted rather than ignored.
     */
    override fun update(upkEntity: UpkEntity) {
        try {
            val dbUpkData: UpkEntity? =
                selectByVersion(upkEntity.versionCode, upkEntity.serviceId)
            if (dbUpkData != null) {
                Logger.debug(TAG, "update--- entity:$upkEntity")
                Logger.debug(TAG, "update--- db info:$dbUpkData")
                dbUpkData.run {
                    needDelete = upkEntity.needDelete
                    lastLaunchTime = upkEntity.lastLaunchTime
                    filesDirectoryPath = upkEntity.filesDirectoryPath
                    hostPackageName = upkEntity.hostPackageName
                    clickJsonString = upkEntity.clickJsonString
                    hostComponentName = upkEntity.hostComponentName
                    useTemplate = upkEntity.useTemplate
                }
                dao.update(dbUpkData)
            } else {
                dao.insert(upkEntity)
            }
            val instance = UpkMemoryRepository
            val pendingServiceIds = instance.pendingServiceIds
            val serviceId: String? = upkEntity.serviceId
            // Memory is touched only for ids recorded by an earlier failed selectByServiceId.
            if (pendingServiceIds.isNotEmpty() && pendingServiceIds.contains(serviceId)) {
                instance.update(upkEntity)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "update error", e)
            val instance = UpkMemoryRepository
            if (instance.isDbException(e)) {
                instance.update(upkEntity)
            }
        }
    }

    override fun deleteByServiceId(serviceId: String): Int {
        try {
            // Returns the database's count of deleted rows.
            return dao.deleteByServiceId(serviceId)
        } catch (e: Exception) {
            Logger.error(TAG, "deleteByServiceId error", e)
            val instance = UpkMemoryRepository
            // A memory fallback returns the repository's own result. Other failures give -1, which
            // keeps them apart from a count of 0 when nothing matched.
            return if (instance.isDbException(e)) {
                instance.deleteByServiceId(serviceId)
            } else {
                -1
            }
        }
    }

    /**
     * Any failure is logged and reported as null, the same as "not found", with no memory
     * fallback. Both insert and update rely on this to choose between inserting and updating.
     */
    override fun selectByVersion(versionCode: Int, serviceId: String?): UpkEntity? {
        try {
            return dao.selectByVersion(versionCode, serviceId)
        } catch (e: Exception) {
            Logger.warn(TAG, "query invalid upk error:${e.message}")
            return null
        }
    }

    /**
     * Only exceptions thrown while creating the Flow are caught here. Errors raised later, while
     * the Flow is collected, reach the collector.
     */
    override fun selectAll(): Flow<List<UpkEntity>>? {
        try {
            return dao.selectAll()
        } catch (e: Exception) {
            Logger.error(TAG, "selectAll error", e)
            val instance = UpkMemoryRepository
            if (instance.isDbException(e)) {
                // Database-type failures are answered from the memory repository.
                return instance.selectAll()
            }
            return null
        }
    }

    /**
     * Failures yield null, which differs from an empty list, and there is no memory fallback.
     */
    override fun selectAllServiceIds(): List<String?>? {
        try {
            return dao.selectAllServiceIds()
        } catch (e: Exception) {
            Logger.warn(TAG, "query invalid upk error:${e.message}")
            return null
        }
    }

    override fun selectByServiceId(serviceId: String): UpkEntity? {
        try {
            return dao.selectByServiceId(serviceId)
        } catch (e: Exception) {
            Logger.error(TAG, "selectByServiceId error", e)
            val instance = UpkMemoryRepository
            return if (instance.isDbException(e)) {
                val selectByServiceId: UpkEntity? = instance.selectByServiceId(serviceId)
                // A miss in memory is recorded, so a later insert or update for this id is also
                // copied into memory.
                if (selectByServiceId == null) {
                    instance.pendingServiceIds.add(serviceId)
                }
                selectByServiceId
            } else {
                null
            }
        }
    }

    /**
     * Failures are only logged, and no memory copy is cleaned.
     */
    override fun deleteInvalid() {
        try {
            Logger.info(TAG, "delete invalid data from db")
            dao.deleteInvalid()
        } catch (e: Exception) {
            Logger.warn(TAG, "delete invalid data error${e.message}")
        }
    }

    /**
     * Failures are only logged, and the memory repository is not updated.
     */
    override fun updateDeleteFlag(versionCode: Int, serviceId: String) {
        try {
            dao.updateDeleteFlag(versionCode, serviceId)
        } catch (e: Exception) {
            Logger.warn(TAG, "update delete flag error:${e.message}")
        }
    }

    private companion object {
        const val TAG = "UpkDaoProxy"
        /**
         * Memory-path log lines use this tag so they group with the repository's own output.
         */
        const val TAG_MEMORY = "UpkMemoryRepository"
    }
}
