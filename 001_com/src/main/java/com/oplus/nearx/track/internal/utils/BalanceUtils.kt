/*
 * Turns balance rows into JSON and back so they can travel as text; the reverse picks the entity
 * class from the "table" key.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceEntity
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import org.json.JSONArray
import org.json.JSONObject

/**
 * Balance counts as JSON: "_id", "eventTime", "createNum", "uploadNum", "sequenceId", and
 * "table" when the row must find its way back to its table.
 */
object BalanceUtils {

    /**
     * Never writes "table", so a row read back by toBalanceCompleteness becomes a
     * BalanceCompleteness unless the caller adds that key.
     */
    @JvmStatic
    fun toJson(entity: BalanceEntity): JSONObject = JSONObject().apply {
        put("_id", entity._id)
        put("eventTime", entity.eventTime)
        put("createNum", entity.createNum)
        put("uploadNum", entity.uploadNum)
        put("sequenceId", entity.sequenceId)
    }

    @JvmStatic
    fun toJsonArray(list: List<BalanceEntity>?): JSONArray = JSONArray().apply {
        // A null or empty list gives an empty array.
        list?.forEach { put(toJson(it)) }
    }

    /**
     * Null when the text is not such an object.
     */
    @JvmStatic
    fun toBalanceCompleteness(json: String): BalanceCompleteness? = runCatching {
        JSONObject(json).run {
            // Missing numbers read as 0, and a missing sequenceId reads as "0".
            val args = arrayOf(optLong("_id"), optLong("eventTime"), optLong("createNum"), optLong("uploadNum"))
            val sequenceId = optString("sequenceId", "0")
            // Any other table name, or none, maps to BalanceCompleteness.
            when (optString("table")) {
                "balance_realtime_completeness" -> BalanceRealtimeCompleteness(args[0], args[1], args[2], args[3], sequenceId)
                "balance_hash_completeness" -> BalanceHashCompleteness(args[0], args[1], args[2], args[3], sequenceId)
                else -> BalanceCompleteness(args[0], args[1], args[2], args[3], sequenceId)
            }
        }
    }.getOrNull()
}
