/*
 * Base class for one stored status. Each subclass names a source URI and a refreshStatus that
 * reads that source and writes the result to a shared preferences file, keyed by the Status enum's
 * string form. registerObserver hooks a ContentObserver on the URI, and its onChange calls
 * refreshStatus again. Stored values therefore follow the source until removeObserver is called,
 * while readStatus and isAllowed only read what is stored.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import androidx.core.database.getIntOrNull
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils

abstract class GroupCardPointStrategy(protected val statusEnum: Status) {

    /**
     * One instance per strategy, so removeObserver unregisters exactly what registerObserver
     * registered.
     */
    private val observer = StatusObserver()

    abstract fun getUri(): Uri

    abstract fun getStatusName(): String

    abstract fun refreshStatus(context: Context)

    /**
     * Returns false when nothing has been stored yet or the stored value is null.
     */
    fun readStatus(): Boolean = SharedPrefsUtils.get(UmsEnv.getApplicationContext(), statusEnum.toString(), false, "GroupCardPointSharedPreferences") ?: false

    fun saveStatus(value: Boolean) = saveToLocal(value)

    fun isAllowed(): Boolean = readStatus()

    val key: Status
        get() = statusEnum

    fun <T> saveToLocal(value: T) {
        SharedPrefsUtils.put(UmsEnv.getApplicationContext(), statusEnum.toString(), value, "GroupCardPointSharedPreferences", true)
        LogUtils2.debug(getStatusName(), "saveToLocal $statusEnum: $value to sp")
    }

    fun registerObserver(context: Context) {
        LogUtils2.debug(getStatusName(), "setObserver")
        context.runCatching {
            // notifyForDescendants is false, so only changes reported on this exact URI trigger
            // onChange.
            contentResolver.registerContentObserver(getUri(), false, observer)
        }.onFailure {
            LogUtils2.error(getStatusName(), "setObserver error: ", it)
        }
    }

    fun removeObserver(context: Context) {
        LogUtils2.debug(getStatusName(), "removeObserver")
        context.runCatching {
            contentResolver.unregisterContentObserver(observer)
        }.onFailure {
            LogUtils2.error(getStatusName(), "removeObserver error: ", it)
        }
    }

    fun queryStatus(context: Context, uri: Uri, key: String): Boolean {
        var status = false
        context.runCatching {
            contentResolver.acquireUnstableContentProviderClient(uri)?.use {
                it.query(uri, null, null, null, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val value = cursor.getIntOrNull(cursor.getColumnIndex(key))
                        LogUtils2.debug(getStatusName(), "queryStatus status: $value")
                        status = value == 1
                        saveStatus(status)
                    }
                }
            }
        }.onFailure {
            LogUtils2.error(getStatusName(), "getStatus fail: ", it)
        }
        return status
    }

    /**
     * No Handler is given, so onChange runs on whichever thread delivers the notification.
     */
    inner class StatusObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            refreshStatus(UmsEnv.getApplicationContext())
            LogUtils2.info(getStatusName(), "onChange, statusEnum: $statusEnum, currentStatus=${readStatus()}")
        }
    }
}
