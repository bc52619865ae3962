/*
 * Forwards each BalanceEventDao call through ContentResolver.call to the provider at this
 * package's BalanceEventProvider authority, in a Bundle that always carries appId. Writes send the
 * minute, count and upload type. Reads get back a string list under "<method>Data", and each JSON
 * row has its class's table name spliced in before BalanceUtils parses it. Any failure of the call
 * is logged as a warning and becomes null.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceEntity
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.utils.BalanceUtils
import com.oplus.nearx.track.internal.utils.LogHelper
import com.heytap.baselib.database.annotation.Entity

/**
 * The balance counts of one app id kept by the process of BalanceEventProvider
 * ("<package>.Track.BalanceEventProvider"), reached through its call methods.
 */
class BalanceEventDaoProviderImpl(private val context: Context, private val appId: Long) : BalanceEventDao {
    private val uri = Uri.parse("content://${context.packageName}.Track.BalanceEventProvider")

    /**
     * fill adds the method's own arguments after appId. The default adds nothing, for calls such
     * as cleanOverdueBalance.
     */
    private fun call(method: String, fill: Bundle.() -> Unit = {}): Bundle? = runCatching {
        context.contentResolver.call(uri, method, null, Bundle().apply {
            putLong("appId", appId)
            fill()
        })
    }.onFailure {
        LogHelper.logger.w("TrackBalance", "appId=[$appId] $method error=$it")
    }.getOrNull()

    /**
     * The values go under the keys eventTime, num and uploadType, whatever the parameters are
     * called here.
     */
    override fun insertBalanceCreateCount(times: Long, type: Int, num: Long) {
        call("insertBalanceCreateCount") {
            putLong("eventTime", times)
            putLong("num", num)
            putInt("uploadType", type)
        }
    }

    override fun insertBalanceUploadCount(times: Long, type: Int, num: Long) {
        call("insertBalanceUploadCount") {
            putLong("eventTime", times)
            putLong("num", num)
            putInt("uploadType", type)
        }
    }

    private fun <T : BalanceCompleteness> query(method: String, clazz: Class<T>): List<T>? {
        // The table comes from the class's @Entity annotation.
        val table = clazz.getAnnotation(Entity::class.java)!!.tableName
        // A failed call or a missing list gives null, not an empty list.
        val data = call(method)?.getStringArrayList(method + "Data") ?: return null
        // For example, a BalanceHashCompleteness row {"_id":3,...} becomes
        // {"table":"balance_hash_completeness","_id":3,...}. Rows BalanceUtils returns null for
        // are dropped.
        return data.mapNotNull { json ->
            BalanceUtils.toBalanceCompleteness(json.replaceFirst("{", "{\"table\":\"$table\","))?.let { clazz.cast(it) }
        }
    }

    override fun queryBalanceCompleteness(): List<BalanceCompleteness>? =
        query("queryBalanceCompleteness", BalanceCompleteness::class.java)

    override fun queryBalanceHashCompleteness(): List<BalanceHashCompleteness>? =
        query("queryBalanceHashCompleteness", BalanceHashCompleteness::class.java)

    /**
     * The method is shortened to queryBalanceRCompleteness, so the reply key is
     * "queryBalanceRCompletenessData".
     */
    override fun queryBalanceRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? =
        query("queryBalanceRCompleteness", BalanceRealtimeCompleteness::class.java)

    override fun removeBalance(entityList: List<BalanceEntity>?) {
        // A null or empty list makes no call.
        if (entityList.isNullOrEmpty()) return
        call("removeBalance") {
            // Each entity becomes its JSON plus a "table" key from its class's @Entity. A class
            // without that annotation gets no key, because JSONObject.put with null removes the
            // name.
            putStringArrayList("balanceList", ArrayList(entityList.map { entity ->
                BalanceUtils.toJson(entity).put("table", entity.javaClass.getAnnotation(Entity::class.java)?.tableName).toString()
            }))
        }
    }

    override fun cleanOverdueBalance() {
        call("cleanOverdueBalance")
    }
}
