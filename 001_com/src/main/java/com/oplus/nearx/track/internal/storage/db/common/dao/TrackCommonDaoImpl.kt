/*
 * Keeps app ids and per-app config rows in a TapDatabase and runs every write through one shared
 * lock. Each save first looks up the row by app_id. If the row exists, selected columns are
 * updated; otherwise the entity is inserted. App ids are also kept in an in-memory set. The first
 * save loads the whole table into that set, and queryAppIds answers from the set whenever it has
 * entries, reading the table only when it is empty.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.heytap.baselib.database.QueryParam
import java.util.concurrent.CopyOnWriteArraySet

internal class TrackCommonDaoImpl(val database: TapDatabase) : TrackCommonDao {
    /**
     * Every save and the slow query path hold this lock, so the existence check and the update or
     * insert that follows it cannot interleave with another caller on the same instance.
     */
    private val lock = Any()

    /**
     * A copy-on-write set lets queryAppIds read and copy it without taking the lock while saves
     * add to it.
     */
    private val appIdsCache = lazy { CopyOnWriteArraySet<Long>() }

    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock) {
            // 防止重复插入数据
            if (database.query(
                    QueryParam(selection = "app_id=${appIds.appId}"),
                    AppIds::class.java
                ) != null
            ) {
                // For an existing row, only update_time is refreshed, so the stored create_time
                // stays as first written.
                val values = ContentValues()
                values.put("update_time", System.currentTimeMillis())
                database.update(
                    values, "app_id=${appIds.appId}",
                    AppIds::class.java
                )
            } else {
                // A new row starts with createTime equal to updateTime.
                appIds.createTime = System.currentTimeMillis()
                appIds.updateTime = appIds.createTime
                database.insert(listOf(appIds))
            }
            // The set is empty before the first save, so the whole table is loaded first. This
            // lets the cache hold earlier rows too: if the table holds ids 1 and 2 and id 3 is
            // saved, the set becomes {1, 2, 3}.
            if (appIdsCache.value.isEmpty()) {
                database.query(QueryParam(), AppIds::class.java)?.let { stored ->
                    appIdsCache.value.addAll(stored.map { it.appId })
                }
            }
            // 插入内存集合,方便后续查询
            appIdsCache.value.add(appIds.appId)
        }
    }

    override fun queryAppIds(): Array<Long>? {
        // Fast path without the lock. It returns a snapshot copy of the cached ids.
        return if (appIdsCache.value.isNotEmpty()) {
            appIdsCache.value.toTypedArray()
        } else {
            // The cache is empty, so the table is read under the lock. The result is not written
            // back into the cache.
            synchronized(lock) {
                val list = database.query(
                    QueryParam(),
                    AppIds::class.java
                ) ?: return@synchronized null
                list.map { it.appId }.toTypedArray()
            }
        }
    }

    override fun saveAppConfig(appConfig: AppConfig) {
        synchronized(lock) {
            // 防止重复插入数据
            if (database.query(
                    QueryParam(selection = "app_id=${appConfig.appId}"),
                    AppConfig::class.java
                ) != null
            ) {
                val values = ContentValues()
                // A blank customHead is left out of the update so it does not overwrite a stored
                // head, while channel is written every time.
                if (!appConfig.customHead.isBlank()) {
                    values.put("custom_head", appConfig.customHead)
                }
                values.put("channel", appConfig.channel)
                database.update(
                    values, "app_id=${appConfig.appId}",
                    AppConfig::class.java
                )
            } else {
                database.insert(listOf(appConfig))
            }
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        synchronized(lock) {
            // 防止重复插入数据
            if (database.query(
                    QueryParam(selection = "app_id=${appConfig.appId}"),
                    AppConfig::class.java
                ) != null
            ) {
                val values = ContentValues()
                // Unlike saveAppConfig, this writes customHead even when it is blank.
                values.put("custom_head", appConfig.customHead)
                database.update(
                    values, "app_id=${appConfig.appId}",
                    AppConfig::class.java
                )
            } else {
                database.insert(listOf(appConfig))
            }
        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        return synchronized(lock) {
            val list = database.query(
                QueryParam(selection = "app_id=$appId"),
                AppConfig::class.java
            )
            // Returns the first matching row. Both a null and an empty query result give null.
            if (!list.isNullOrEmpty()) {
                list[0]
            } else {
                null
            }
        }
    }
}
