/*
 * Implements the same event DAO contract by forwarding each operation to a content provider
 * through ContentResolver.call on ProviderContract.CONTENT_URI. Each call sends a method name and
 * a Bundle carrying appId and that operation's parameters. Events cross the boundary as strings
 * from TypeIdUtils.encodeEvent and come back through decodeEvent. An entity class is reduced to
 * its eventNetType and uploadType ints. Every call catches any Throwable, logs it and returns 0 or
 * null, and a null reply bundle gives the same fallback. Counts are read from the reply's "count"
 * key, with 0 as the default.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.Context
import android.os.Bundle
import android.provider.BaseColumns
import com.oplus.nearx.track.internal.ext.getBundleInt
import com.oplus.nearx.track.internal.ext.getBundleStringArrayList
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.storage.db.interfaces.ProviderContract
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TypeIdUtils

internal class TrackEventDaoProviderImpl(
    private val context: Context,
    private val appId: Long
) : TrackEventDao {

    override fun insertEvents(data: ArrayList<TrackEventEntity>): Int {
        return try {
            // Each entity is serialized to a string. The mapped list is cast to ArrayList because
            // putStringArrayList only accepts that type.
            val eventList = data.map {
                it.let { value -> TypeIdUtils.encodeEvent(value).toString() }
            } as ArrayList<String>

            context.contentResolver.call(
                ProviderContract.CONTENT_URI,
                "insertEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventList)
                }
            )?.let { getBundleInt(0, "count", it) } ?: 0
        } catch (e: Throwable) {
            LogHelper.logger.debug(
                "TrackEventDaoProviderImpl",
                "insertEvent: error=$e"
            )
            0
        }
    }

    override fun queryEvents(
        startIndex: Long,
        limit: Int,
        eventType: Int,
        cacheStatus: Int,
        classType: Class<*>
    ): ArrayList<TrackEventEntity>? {
        return try {
            val bundle = context.contentResolver.call(
                ProviderContract.CONTENT_URI,
                "queryEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putLong("startIndex", startIndex)
                    putInt("limit", limit)
                    putInt("dataType", eventType)
                    // The class is never sent itself; the provider identifies the table from these
                    // two derived ints.
                    putInt("eventNetType", TypeIdUtils.getEventNetType(classType))
                    putInt("uploadType", TypeIdUtils.getUploadType(classType))
                    putInt("eventCacheStatus", cacheStatus)
                }
            ) ?: return null
            // An empty result also becomes null. Strings that decodeEvent returns null for are
            // dropped by mapNotNull, so the list can be shorter than the rows the provider sent.
            getBundleStringArrayList(bundle, "queryData")
                ?.takeIf { it.isNotEmpty() }
                ?.mapNotNull { TypeIdUtils.decodeEvent(it) } as ArrayList<TrackEventEntity>?
        } catch (e: Throwable) {
            LogHelper.logger.debug(
                "TrackEventDaoProviderImpl",
                "queryEvent: error=$e"
            )
            null
        }
    }

    override fun updateEventCacheStatus(
        ids: List<Long>,
        status: Int,
        eventType: Int,
        clazz: Class<out TrackEventEntity>
    ): Int {
        return try {
            context.contentResolver.call(
                ProviderContract.CONTENT_URI,
                "updateEventCacheStatus",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    val array = ids.toLongArray()
                    // The ids travel as a primitive long array under the "_id" key.
                    putLongArray(BaseColumns._ID, array)
                    putInt("dataType", eventType)
                    putInt("eventCacheStatus", status)
                    putInt("eventNetType", TypeIdUtils.getEventNetType(clazz))
                    putInt("uploadType", TypeIdUtils.getUploadType(clazz))
                }
            )?.let { getBundleInt(0, "count", it) } ?: 0
        } catch (e: Throwable) {
            LogHelper.logger.debug(
                "TrackEventDaoProviderImpl",
                "updateEventCacheStatus: error=$e"
            )
            0
        }
    }

    override fun removeEvents(data: List<TrackEventEntity>): Int {
        return try {
            // Removal sends whole encoded events rather than bare ids, just as insert does.
            val eventList = data.map {
                it.let { value -> TypeIdUtils.encodeEvent(value).toString() }
            } as ArrayList<String>
            context.contentResolver.call(
                ProviderContract.CONTENT_URI,
                "removeEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventList)
                }
            )?.let { getBundleInt(0, "count", it) } ?: 0
        } catch (e: Throwable) {
            LogHelper.logger.debug(
                "TrackEventDaoProviderImpl",
                "removeEvent: error=$e"
            )
            0
        }
    }

    override fun queryEventsAnyType(
        startIndex: Long,
        limit: Int,
        cacheStatus: Int,
        clazz: Class<*>
    ): ArrayList<TrackEventEntity>? =
        queryEvents(startIndex, limit, -1, cacheStatus, clazz)

    override fun countEvents(clazz: Class<*>, eventType: Int): Int =
        try {
            // Asks the provider for the row count of one data type in the table identified by the
            // class's net type and upload type.
            context.contentResolver.call(
                ProviderContract.CONTENT_URI,
                "queryEventCount",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", eventType)
                    putInt("eventNetType", TypeIdUtils.getEventNetType(clazz))
                    putInt("uploadType", TypeIdUtils.getUploadType(clazz))
                }
            )?.let { getBundleInt(0, "count", it) } ?: 0
        } catch (e: Throwable) {
            LogHelper.logger.debug(
                "TrackEventDaoProviderImpl",
                "queryEventCount: error=$e"
            )
            0
        }
}
