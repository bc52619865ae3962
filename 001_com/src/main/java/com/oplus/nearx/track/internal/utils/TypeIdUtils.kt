/*
 * Numbers the five event entity classes 1 to 5 by their place in one list, and reads each class's
 * net and upload type from a default instance. It also turns an event into JSON and back.
 * encodeEvent writes the typeId that decodeEvent switches on, so the list order here and the
 * branches in decodeEvent must stay in step.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.json.JSONObject

/**
 * The event tables by number, and events as JSON for the trip between processes.
 */
object TypeIdUtils {
    /**
     * The order fixes the ids: a class's id is its index plus one, so TrackEventWifi is 2.
     * Reordering the list changes the ids that already encoded events carry.
     */
    private val types = listOf(
        TrackEventAllNet::class.java,
        TrackEventWifi::class.java,
        TrackEventRealTime::class.java,
        TrackEventHashWifi::class.java,
        TrackEventHashAllNet::class.java
    )
    /**
     * Holds one default instance per class, built once and read only for the netType and
     * uploadType that each kind of event reports.
     */
    private val samples: Map<Class<*>, TrackEventEntity> = mapOf(
        TrackEventAllNet::class.java to TrackEventAllNet(),
        TrackEventWifi::class.java to TrackEventWifi(),
        TrackEventRealTime::class.java to TrackEventRealTime(),
        TrackEventHashWifi::class.java to TrackEventHashWifi(),
        TrackEventHashAllNet::class.java to TrackEventHashAllNet()
    )

    /** 1 to 5, or -1 for a class that is no event table */
    @JvmStatic
    fun getTypeId(clazz: Class<*>): Int = types.indexOf(clazz).let { if (it < 0) -1 else it + 1 }

    /**
     * Gives -1 for any class that has no entry in samples.
     */
    @JvmStatic
    fun getEventNetType(clazz: Class<*>): Int = samples[clazz]?.netType ?: -1

    @JvmStatic
    fun getUploadType(clazz: Class<*>): Int = samples[clazz]?.uploadType ?: -1

    /** the table of these net and upload types, or null */
    @JvmStatic
    fun getClass(eventNetType: Int, uploadType: Int): Class<out TrackEventEntity>? =
        types.firstOrNull { samples[it]?.netType == eventNetType && samples[it]?.uploadType == uploadType }

    /**
     * Alongside the row id, payload, time and the three status fields, stores the type id that
     * decodeEvent needs to rebuild the same class. A class outside the list is stored as typeId
     * -1, which decodes to null.
     */
    @JvmStatic
    fun encodeEvent(event: TrackEventEntity): JSONObject = JSONObject().apply {
        put("typeId", getTypeId(event.javaClass))
        put("_id", event._id)
        put("data", event.data)
        put("eventTime", event.eventTime)
        put("encryptType", event.encryptType)
        put("dataType", event.dataType)
        put("eventCacheStatus", event.eventCacheStatus)
    }

    /** null when the text is no encoded event */
    @JvmStatic
    fun decodeEvent(text: String): TrackEventEntity? = runCatching {
        val json = JSONObject(text)
        // _id, data, eventTime and typeId are required: if one is missing, the get call throws and
        // runCatching turns the whole result into null. The three status fields fall back to 0
        // through optInt.
        val id = json.getLong("_id")
        val data = json.getString("data")
        val time = json.getLong("eventTime")
        val encrypt = json.optInt("encryptType")
        val dataType = json.optInt("dataType")
        val status = json.optInt("eventCacheStatus")
        // An id outside 1..5, such as -1 or 6, gives null, just as unreadable text does.
        when (json.getInt("typeId")) {
            1 -> TrackEventAllNet(id, data, time, encryptType = encrypt, dataType = dataType, eventCacheStatus = status)
            2 -> TrackEventWifi(id, data, time, encryptType = encrypt, dataType = dataType, eventCacheStatus = status)
            3 -> TrackEventRealTime(id, data, time, encryptType = encrypt, dataType = dataType, eventCacheStatus = status)
            4 -> TrackEventHashWifi(id, data, time, encryptType = encrypt, dataType = dataType, eventCacheStatus = status)
            5 -> TrackEventHashAllNet(id, data, time, encryptType = encrypt, dataType = dataType, eventCacheStatus = status)
            else -> null
        }
    }.getOrNull()
}
