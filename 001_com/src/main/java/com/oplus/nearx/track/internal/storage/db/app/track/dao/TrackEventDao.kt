package com.oplus.nearx.track.internal.storage.db.app.track.dao

import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity

/**
 * The stored events of one app id; a data type of -1 means any, classes name the tables.
 */
interface TrackEventDao {
    /** the count stored, or -1 when nothing could be stored */
    fun insertEvents(data: ArrayList<TrackEventEntity>): Int

    /** up to limit events from _id startIndex on, in _id order; null when there are none */
    fun queryEvents(startIndex: Long, limit: Int, eventType: Int, cacheStatus: Int, classType: Class<*>): ArrayList<TrackEventEntity>?

    fun queryEventsAnyType(startIndex: Long, limit: Int, cacheStatus: Int, clazz: Class<*>): ArrayList<TrackEventEntity>?

    fun updateEventCacheStatus(ids: List<Long>, status: Int, eventType: Int, clazz: Class<out TrackEventEntity>): Int

    fun removeEvents(data: List<TrackEventEntity>): Int

    fun countEvents(clazz: Class<*>, eventType: Int): Int

    fun count(clazz: Class<*>, eventType: Int): Int = countEvents(clazz, eventType)
}
