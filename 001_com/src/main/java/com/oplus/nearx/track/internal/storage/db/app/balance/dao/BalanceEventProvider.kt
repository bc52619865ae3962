/*
 * Exposes each app's balance counters to other processes through ContentProvider.call, where every
 * request names a method and carries an appId and arguments in a Bundle. call drops requests that
 * have no extras or have appId 0. It then dispatches by method name to a private handler, which
 * looks up that app's track API through ContextManager and calls its balance component. The three
 * query handlers encode each completeness row as a JSON string and return the strings as a list
 * under a method-specific key, while the insert, remove and clean handlers return null. The
 * standard query, insert, update, delete and getType entry points return only null or 0.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.ext.getIntValue
import com.oplus.nearx.track.internal.ext.getListValue
import com.oplus.nearx.track.internal.ext.getLongValue
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.LogHelper

import org.json.JSONObject

class BalanceEventProvider : BaseStorageProvider() {

    /**
     * A null reply can mean a rejected request, an unknown method, a caught error or a handler
     * that always returns null, so callers cannot tell these cases apart.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {

        extras ?: return null
        val appId = extras.getLongValue("appId")
        // An appId of 0 is rejected before any handler or ContextManager lookup runs.
        if (appId == 0L) return null
        return try {
            // These method strings are the contract with callers. The realtime query is reached by
            // "queryBalanceRCompleteness", and its reply key uses the same short form.
            when (method) {
                "insertBalanceUploadCount" -> insertBalanceUploadCount(appId, extras)
                "insertBalanceCreateCount" -> insertBalanceCreateCount(appId, extras)
                "queryBalanceCompleteness" -> queryBalanceCompleteness(appId, extras)
                "queryBalanceHashCompleteness" -> queryBalanceHashCompleteness(appId, extras)
                "queryBalanceRCompleteness" -> queryBalanceRealtimeCompleteness(appId, extras)
                "removeBalance" -> removeBalance(appId, extras)
                "cleanOverdueBalance" -> cleanOverdueBalance(appId, extras)
                else -> null
            }
        } catch (e: Throwable) {
            // Any Throwable raised inside a handler becomes a logged null reply instead of
            // reaching the calling process.
            LogHelper.logger.log("BalanceEventProvider", "call: method=$method, error=$e")
            null
        }
    }

    /**
     * Triggers overdue cleanup for this app only and always replies null.
     */
    private fun cleanOverdueBalance(appId: Long, extras: Bundle): Bundle? {
        ContextManager.getTrackApi(appId).apiTrack().balance().cleanOverdueBalance()
        return null
    }

    private fun removeBalance(appId: Long, extras: Bundle): Bundle? {
        // A missing balanceList ends the call with nothing removed.
        val balanceList = extras.getListValue<String>("balanceList") ?: return null
        val list = mutableListOf<BalanceCompleteness>()
        for (balance in balanceList) {
            // Entries that toBalanceCompleteness turns into null are skipped by continue, so one
            // bad entry does not block the rest. Example: with three entries and an unreadable
            // middle one, two rows are removed.
            list.add(BalanceUtils.toBalanceCompleteness(balance) ?: continue)
        }
        // The list is passed on even when it is empty because no entry converted.
        ContextManager.getTrackApi(appId).apiTrack().balance().removeBalance(list)
        return null
    }

    private fun queryBalanceRealtimeCompleteness(appId: Long, extras: Bundle): Bundle? {
        // A null result from the balance component gives a null reply, while an empty list gives a
        // Bundle holding an empty list, so a caller can tell the two apart.
        val list = ContextManager.getTrackApi(appId)
            .apiTrack()
            .balance()
            .queryBalanceRealtimeCompleteness()
            ?: return null
        val data: ArrayList<String> = arrayListOf()
        for (balanceCompleteness in list) {
            // All three query handlers use these same five keys, and callers parsing any of the
            // replies depend on these names.
            val jsonObject = JSONObject().apply {
                put("_id", balanceCompleteness._id)
                put("eventTime", balanceCompleteness.eventTime)
                put("createNum", balanceCompleteness.createNum)
                put("uploadNum", balanceCompleteness.uploadNum)
                put("sequenceId", balanceCompleteness.sequenceId)
            }
            data.add(jsonObject.toString())
        }
        // The reply key differs per query method, so a caller must read the key that matches the
        // method it called.
        return Bundle().apply { putStringArrayList("queryBalanceRCompletenessData", data) }
    }

    private fun queryBalanceHashCompleteness(appId: Long, extras: Bundle): Bundle? {
        val list = ContextManager.getTrackApi(appId)
            .apiTrack()
            .balance()
            .queryBalanceHashCompleteness()
            ?: return null
        val data: ArrayList<String> = arrayListOf()
        for (balanceCompleteness in list) {
            val jsonObject = JSONObject().apply {
                put("_id", balanceCompleteness._id)
                put("eventTime", balanceCompleteness.eventTime)
                put("createNum", balanceCompleteness.createNum)
                put("uploadNum", balanceCompleteness.uploadNum)
                put("sequenceId", balanceCompleteness.sequenceId)
            }
            data.add(jsonObject.toString())
        }
        // The reply key matches the "queryBalanceHashCompleteness" method name.
        return Bundle().apply { putStringArrayList("queryBalanceHashCompletenessData", data) }
    }

    /**
     * This is the same row-to-JSON conversion as the two handlers above, applied to the general
     * completeness table.
     */
    private fun queryBalanceCompleteness(appId: Long, extras: Bundle): Bundle? {
        val list = ContextManager.getTrackApi(appId).apiTrack().balance().queryBalanceCompleteness()
            ?: return null
        val data: ArrayList<String> = arrayListOf()
        for (balanceCompleteness in list) {
            val jsonObject = JSONObject().apply {
                put("_id", balanceCompleteness._id)
                put("eventTime", balanceCompleteness.eventTime)
                put("createNum", balanceCompleteness.createNum)
                put("uploadNum", balanceCompleteness.uploadNum)
                put("sequenceId", balanceCompleteness.sequenceId)
            }
            data.add(jsonObject.toString())
        }
        return Bundle().apply { putStringArrayList("queryBalanceCompletenessData", data) }
    }

    /**
     * eventTime and num are forwarded without checks, and uploadType is 0 when absent. Which table
     * receives the count depends on how the balance component maps uploadType.
     */
    private fun insertBalanceCreateCount(appId: Long, extras: Bundle): Bundle? {
        val eventTime = extras.getLongValue("eventTime")
        val num = extras.getLongValue("num")
        val uploadType = extras.getIntValue("uploadType", 0)
        ContextManager.getTrackApi(appId)
            .apiTrack()
            .balance()
            .insertBalanceCreateCount(
                eventTime,
                uploadType = uploadType,
                createNum = num
            )
        return null
    }

    private fun insertBalanceUploadCount(appId: Long, extras: Bundle): Bundle? {
        val eventTime = extras.getLongValue("eventTime")
        val num = extras.getLongValue("num")
        // Same argument keys as insertBalanceCreateCount, but num is passed on as the upload count
        // instead of the create count.
        val uploadType = extras.getIntValue("uploadType", 0)
        ContextManager.getTrackApi(appId).apiTrack().balance().insertBalanceUploadCount(
            eventTime, uploadType = uploadType,
            uploadNum = num
        )
        return null
    }

    /**
     * Only call carries data. The standard provider operations below are stubs that return null or
     * 0 for every URI.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
