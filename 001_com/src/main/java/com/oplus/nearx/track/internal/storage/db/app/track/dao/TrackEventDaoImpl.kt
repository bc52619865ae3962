/*
 * Stores track events directly in a TapDatabase and runs every read and write under one private
 * lock. Inserts group events by entity class, so each class goes to its own table in one insert
 * call. When the database file has reached the app's configured size limit, up to 100 of the
 * oldest rows are deleted first. TECH data goes before BIZ data, and the incoming class's table is
 * tried before the other tables. Queries page forward by id from a start index, and removals and
 * status updates build an "_id in (...)" clause from the given ids.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.ContentValues
import android.os.SystemClock
import android.provider.BaseColumns
import com.heytap.baselib.database.QueryParam
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.LogHelper
import java.io.File

internal class TrackEventDaoImpl(
    val appId: Long,
    val database: TapDatabase,
    val databaseFile: File
) : TrackEventDao {

    /**
     * Guards every database call in this instance. Kotlin synchronized uses JVM monitors, which
     * are reentrant, so removeEvents can take the lock again while insertEvents already holds it
     * during eviction without deadlocking.
     */
    private val lock = Any()

    override fun insertEvents(data: ArrayList<TrackEventEntity>): Int {
        LogHelper.logger.info(
            "Track.TrackEventDaoImpl",
            "insert ITrackEventList:" + data.size
        )
        // An empty batch returns -1 before the lock is taken or the file size is checked.
        if (data.isEmpty()) {
            return -1
        }

        return synchronized(lock) {
            if (!isDatabaseFull()) {
                insertGroupedEvents(data)
            } else {
                LogHelper.logger.info(
                    "Track.TrackEventDaoImpl",
                    "There is not enough space left on the device to store events, so will delete 100 oldest events"
                )
                // If eviction removed no rows, the batch is not inserted at all and the caller
                // gets -1.
                val deletedEventSize = deleteOldestEvents(data = data)
                if (deletedEventSize > 0) insertGroupedEvents(data) else -1
            }
        }
    }

    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        eventType: Int,
        cacheStatus: Int,
        classType: Class<*>
    ): ArrayList<TrackEventEntity>? {
        LogHelper.logger.debug(
            "Track.TrackEventDaoImpl",
            "appId[$appId]  queryTrackMetaBeanList start, clazz=${classType.simpleName}, eventCacheStatus:$cacheStatus , dataType:$eventType"
        )

        return synchronized(lock) {
            val sb = StringBuilder()
            // For example, startIndex 10, cacheStatus 0 and eventType 2 give "_id >= 10 AND
            // event_cache_status=0 AND data_type=2". With eventType -1 the data_type clause is
            // left out.
            sb.append("${BaseColumns._ID} >= $startIndex")
            sb.append(" AND ")
            sb.append("event_cache_status=${cacheStatus}")
            if (eventType != -1) {
                sb.append(" AND ")
                sb.append("data_type=${eventType}")
            }


            // Ascending id order plus the ">= startIndex" bound lets a caller pass the last id it
            // received plus one to fetch the next page.
            database.query(
                QueryParam(
                    orderBy = "${BaseColumns._ID} ASC",
                    limit = limit.toString(),
                    selection = sb.toString()
                ),
                @Suppress("UNCHECKED_CAST") (classType as Class<TrackEventEntity>)
            )

        }
    }

    override fun updateEventCacheStatus(
        ids: List<Long>,
        status: Int,
        eventType: Int,
        clazz: Class<out TrackEventEntity>
    ): Int {
        synchronized(lock) {
            try {
                val sb = StringBuilder().apply {
                    for (id in ids) {
                        append(id).append(",")
                    }
                }
                // Drops the trailing comma, so ids [3, 7] become "3,7".
                val str = sb.substring(0, sb.length - 1)
                val selection = "${BaseColumns._ID} in ($str)"
                val values = ContentValues()
                values.put("event_cache_status", status)

                database.update(values, selection, clazz)

            } catch (ignored: Throwable) {
            }
            // The result is 0 whether or not the update succeeds, and exceptions are swallowed.
            return 0
        }
    }

    override fun removeEvents(data: List<TrackEventEntity>): Int {
        if (data.isNullOrEmpty()) {
            LogHelper.logger.debug(
                "TrackRecord",
                "appId=[$appId], delete event data is null or empty."
            )
            return 0
        }
        return synchronized(lock) {
            try {
                val sb = StringBuilder().apply {
                    for (value in data) {
                        append(value._id).append(",")
                    }
                }
                val str = sb.substring(0, sb.length - 1)
                val selection = "${BaseColumns._ID} in ($str)"
                // The table is chosen from the class of the first element, so every entity in the
                // list is expected to share that class. The returned count is the list size, not a
                // count reported by the database.
                database.delete(data[0].javaClass, selection)
                data.size
            } catch (e: Throwable) {
                return 0
            }
        }
    }

    override fun queryEventsAnyType(
        startIndex: Long,
        limit: Int,
        cacheStatus: Int,
        clazz: Class<*>
    ): ArrayList<TrackEventEntity>? {
        return queryEvents(
            startIndex,
            limit,
            -1,
            cacheStatus,
            clazz
        )
    }

    override fun countEvents(clazz: Class<*>, eventType: Int): Int {
        synchronized(lock) {
            // Filters only on data_type; cache status is not considered.
            return database.count(clazz, "data_type=${eventType}")
        }
    }

    /**
     * 判断数据库文件大小是否达到app设置的数据库存储上限
     */
    private fun isDatabaseFull(): Boolean {
        return if (databaseFile.exists()) {
            LogHelper.logger.debug(
                "Track.TrackEventDaoImpl",
                "database size is:" + databaseFile.length().toFloat() / 1024 / 1024 + "M"
            )
            // Compares the raw file length in bytes with maxDatabaseSize from this app's
            // ContextManager entry. A missing file never counts as full.
            databaseFile.length() >= ContextManager.get(appId).maxDatabaseSize
        } else {
            false
        }
    }

    /**
     * 删除 oldest events
     */
    private fun deleteEventsMatching(
        clazz: Class<*>,
        selection: String,
        maxRowsToDelete: Int
    ): Int {
        return try {
            // Picks the rows with the earliest event_time, capped at maxRowsToDelete. It then
            // removes them through removeEvents, so the count it returns is the size of that query
            // result.
            val eventList = database.query(
                QueryParam(
                    orderBy = "event_time ASC",
                    limit = maxRowsToDelete.toString(),
                    selection = selection
                ), @Suppress("UNCHECKED_CAST") (clazz as Class<TrackEventEntity>)
            )
            eventList?.let { removeEvents(it) } ?: 0
        } catch (ignored: Throwable) {
            0
        }
    }

    /**
     * 如果数据库容量存满，那么丢弃 100 条 旧数据
     *
     * 技术事件优先级高 先删除
     */
    private fun deleteOldestEvents(data: ArrayList<TrackEventEntity>): Int {

        // Sets the order in which other tables are drained after the incoming class's own table.
        val eventTables = listOf(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        val start = SystemClock.elapsedRealtime()
        val techSelection = "data_type = ${DataType.TECH.value()}"
        val maxRowsToDelete = 100
        var deletedRows: Int

        // Worked example: if the incoming class's table yields 30 TECH rows, the remaining tables
        // are each asked for 100 minus the running total (70, then less). The loop stops once 100
        // is reached or the list runs out.
        deletedRows = deleteEventsMatching(
            data[0].javaClass, techSelection,
            maxRowsToDelete
        )
        var index: Int

        if (deletedRows < maxRowsToDelete && eventTables.isNotEmpty()) {
            index = 0
            while ((deletedRows < maxRowsToDelete) && (index < eventTables.size)) {
                // Skips the incoming class's table, which was already drained in the step above.
                if (eventTables[index] != data[0].javaClass) { //除去对应类型
                    deletedRows += deleteEventsMatching(
                        eventTables[index], techSelection,
                        maxRowsToDelete - deletedRows
                    )
                }
                index++
            }
        }
        LogHelper.logger.debug(
            "TrackRecord",
            "appId=[$appId], deleted [$deletedRows] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - start} ms"
        )

        // BIZ rows are touched only when TECH rows alone did not reach 100. They follow the same
        // order: own table first, then the others.
        if (deletedRows < maxRowsToDelete) {  //如果数据量  在上面已超出100，那么这里不再进行循环
            val bizSelection = "data_type = ${DataType.BIZ.value()}"
            val bizStart = SystemClock.elapsedRealtime()
            deletedRows += deleteEventsMatching(
                data[0].javaClass, bizSelection,
                maxRowsToDelete - deletedRows
            )

            if (deletedRows < maxRowsToDelete) {
                index = 0
                while ((deletedRows < maxRowsToDelete) && (index < eventTables.size)) {
                    if (eventTables[index] != data[0].javaClass) { //除去对应类型
                        deletedRows += deleteEventsMatching(
                            eventTables[index], bizSelection,
                            maxRowsToDelete - deletedRows
                        )
                    }
                    index++
                }
            }
            LogHelper.logger.debug(
                "TrackRecord",
                "appId=[$appId], deleted [$deletedRows] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - bizStart} ms"
            )
        }
        return deletedRows
    }


    /**
     * Each class group is inserted separately. Only the last group's returned id array decides the
     * result: data.size if its first id is not -1, otherwise -1. Any exception also gives -1.
     */
    private fun insertGroupedEvents(data: ArrayList<TrackEventEntity>): Int {
        return try {
            val groupedEvent = groupByClass(data)
            var array: Array<Long>? = null
            groupedEvent.values.forEach {
                array = database.insert(it)
                LogHelper.logger.debug(
                    "Track.TrackEventDaoImpl",
                    "appId[$appId] insertTrackMetaBean array=${array?.get(0)}"
                )
            }
            if (array != null && array!![0] != -1L) {
                data.size
            } else {
                -1
            }
        } catch (e: Throwable) {
            -1
        }
    }

    companion object {
        /**
         * LinkedHashMap keeps classes in first-seen order. For example, [Wifi a, AllNet b, Wifi c]
         * becomes {Wifi: [a, c], AllNet: [b]}.
         */
        private fun groupByClass(data: ArrayList<TrackEventEntity>): LinkedHashMap<Class<*>, ArrayList<TrackEventEntity>> {
            val groupedEvent: LinkedHashMap<Class<*>, ArrayList<TrackEventEntity>> = linkedMapOf()
            data.forEach { event ->
                val clazz = event.javaClass

                if (groupedEvent.containsKey(clazz)) {
                    groupedEvent[clazz]!!.add(event)
                } else {
                    groupedEvent[clazz] = arrayListOf(event)
                }
            }
            return groupedEvent
        }
    }
}
