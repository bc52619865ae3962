/*
 * Serves the call methods insertEvent, removeEvent, queryEvent, updateEventCacheStatus and
 * queryEventCount, running each one on the track DAO of the appId in the extras. Events cross as
 * strings that TypeIdUtils encodes and decodes. TypeIdUtils also picks the target table class from
 * eventNetType and uploadType. Results come back in a Bundle holding an int "count" or a
 * "queryData" string list. A missing appId, an unmapped table, an unknown method or any thrown
 * error gives null.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.ext.getIntValue
import com.oplus.nearx.track.internal.ext.getListValue
import com.oplus.nearx.track.internal.ext.getLongValue
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventEntity
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.TypeIdUtils

/**
 * Keeps each app id's events for the processes that reach them through [TrackEventDaoProviderImpl]
 * (authority "<package>.Track.TrackEventProvider"): the calls of that DAO on the app id's own
 * database. Written from its caller, in the style of BalanceEventProvider.
 */
class TrackEventProvider : BaseStorageProvider() {

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // With no extras, or no appId key, the call returns null instead of acting on app id 0
        // from getLongValue's default.
        extras ?: return null
        if (!extras.containsKey("appId")) return null
        val appId = extras.getLongValue("appId")
        // The DAO is looked up on each call, so one provider serves every app id.
        val dao = ContextManager.getTrackApi(appId).apiTrack().track()
        return try {
            when (method) {
                "insertEvent" -> count(dao.insertEvents(events(extras)))
                "removeEvent" -> count(dao.removeEvents(events(extras)))
                "queryEvent" -> {
                    // If TypeIdUtils maps the eventNetType/uploadType pair to no class, the call
                    // ends with null.
                    val clazz = tableOf(extras) ?: return null
                    // Missing keys fall back to startIndex 0, limit 0, dataType -1 (any type, per
                    // the DAO) and cache status 0.
                    val list = dao.queryEvents(
                        extras.getLongValue("startIndex"), extras.getIntValue("limit", 0),
                        extras.getIntValue("dataType", -1), extras.getIntValue("eventCacheStatus", 0), clazz
                    ) ?: return null
                    Bundle().apply { putStringArrayList("queryData", ArrayList(list.map { TypeIdUtils.encodeEvent(it).toString() })) }
                }
                "updateEventCacheStatus" -> {
                    val clazz = tableOf(extras) ?: return null
                    // The ids come as a long array under BaseColumns._ID ("_id"). Without that
                    // array nothing is updated and the call returns null.
                    val ids = extras.getLongArray(BaseColumns._ID)?.toList() ?: return null
                    count(dao.updateEventCacheStatus(ids, extras.getIntValue("eventCacheStatus", 0), extras.getIntValue("dataType", -1), clazz))
                }
                "queryEventCount" -> {
                    val clazz = tableOf(extras) ?: return null
                    count(dao.countEvents(clazz, extras.getIntValue("dataType", -1)))
                }
                else -> null
            }
        } catch (e: Throwable) {
            LogHelper.logger.log("TrackEventProvider", "call: method=$method, appId=$appId, error=$e")
            null
        }
    }

    /**
     * A missing or wrongly typed eventList gives an empty list. Strings that decode to null are
     * skipped, so fewer events than were sent can reach the DAO.
     */
    private fun events(extras: Bundle): ArrayList<TrackEventEntity> =
        ArrayList((extras.getListValue<String>("eventList") ?: emptyList()).mapNotNull { TypeIdUtils.decodeEvent(it) })

    private fun tableOf(extras: Bundle): Class<out TrackEventEntity>? =
        TypeIdUtils.getClass(extras.getIntValue("eventNetType", -1), extras.getIntValue("uploadType", -1))

    private fun count(count: Int) = Bundle().apply { putInt("count", count) }

    /**
     * Only call carries data, and these standard entry points answer null or 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
