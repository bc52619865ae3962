/*
 * Reads shelf service rows from a content provider URI and turns them into ServiceInfo objects.
 * registerContentObserver and unregisterContentObserver each launch a coroutine on
 * ThreadExecutor's dispatcher and log any exception, so they return before the resolver call
 * finishes. query blocks the calling thread and sorts the rows with ScoreDescendingComparator. It
 * returns an empty list instead of throwing on any failure.
 */
package com.garsatia.server.content.decision.cardsupport.shelf

import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.ThreadExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.card.Logger2 as Logger

internal class ShelfDecisionDao {
    companion object {

        private val uri =
            Uri.parse("content://com.oplus.garsatia.ums.card.support.shelf/shelf_services")
    }

    fun registerContentObserver(observer: ContentObserver) {
        Logger.debug("ShelfDecisionDao", "registerContentObserver")
        // notifyForDescendants is false, so only changes to this exact URI are reported, not
        // changes to paths beneath it.
        CoroutineScope(ThreadExecutor.getDispatcher()).launch {
            try {
                StaticSdk.getContext().contentResolver.registerContentObserver(uri, false, observer)
            }catch (e: Exception) {
                Logger.error("ShelfDecisionDao", "registerContentObserver error", e)
            }
        }
    }

    fun unregisterContentObserver(observer: ContentObserver) {
        // Register and unregister each launch their own coroutine, so whether they run in call
        // order depends on the dispatcher.
        CoroutineScope(ThreadExecutor.getDispatcher()).launch{
            try {
                StaticSdk.getContext().contentResolver.unregisterContentObserver(observer)
            }catch (e: Exception) {
                Logger.error("ShelfDecisionDao", "unregisterContentObserver error", e)
            }
        }
    }

    fun query(): ArrayList<ServiceInfo> {
        try {
            // With an unstable client, a crash in the provider process shows up as an exception
            // here, which the outer catch turns into an empty list.
            val client =
                StaticSdk.getContext().getContentResolver().acquireUnstableContentProviderClient(uri)
            // use closes the client, and below it the cursor, on both normal return and exception.
            client?.use { client ->
                val cursor = client.query(uri, null, null, null, null)
                cursor?.use { cursor ->
                    Logger.info("ShelfDecisionDao", "query , cursor count: ${cursor.count}")
                    val list = ArrayList<ServiceInfo>()
                    while (cursor.moveToNext()) {
                        // A row that cannot be mapped is dropped and the loop moves on to the next
                        // row. For example, a missing serviceId or score column makes
                        // getColumnIndexOrThrow throw.
                        try {
                            val serviceInfo = fromCursor(cursor)
                            list.add(serviceInfo)
                        } catch (e: Exception) {
                            Logger.error(
                                "ShelfDecisionDao",
                                "get item from cursor error, abandon this item",
                                e
                            )
                        }
                    }
                    Logger.info("ShelfDecisionDao", "query finished, list size： ${list.size}")
                    // A list of zero or one entries has nothing to order.
                    if (list.size > 1) {
                        list.sortWith(ScoreDescendingComparator<ServiceInfo>())
                    }
                    list.forEach { serviceInfo ->
                        Logger.debug(
                            "ShelfDecisionDao",
                            "query from ums, serviceInfo:[serviceId=${serviceInfo.serviceId}," +
                                    "supportCardSizes=${serviceInfo.supportCardSizes}," +
                                    "score=${serviceInfo.score}," +
                                    "supportEntrance=${serviceInfo.supportEntrance}," +
                                    "timeStamp=${serviceInfo.timeStamp}," +
                                    "subdomain=${serviceInfo.subdomain}," +
                                    "useTemplate=${serviceInfo.useTemplate}," +
                                    "serviceType=${serviceInfo.serviceType}," +
                                    "versionCode=${serviceInfo.versionCode}]"
                        )
                    }
                    // Returning from inside both use blocks exits query with the list and closes
                    // the cursor and the client.
                    return list
                }
            }
            // Reached only when the client or the cursor is null, because neither use block then
            // runs its body.
            Logger.warn("ShelfDecisionDao", "query, client or cursor is null")
            return ArrayList()
        } catch (e: Exception) {
            Logger.error("ShelfDecisionDao", "query error", e)
            return ArrayList()
        }
    }

    /**
     * Only the serviceId and score columns come from the row. Every other constructor argument and
     * field is a constant, except the current time, so two reads of the same row differ only in
     * that value.
     */
    fun fromCursor(cursor: Cursor): ServiceInfo {
        Logger.info("ShelfDecisionDao", "fromCursor start")
        val serviceInfo = ServiceInfo(
            cursor.getString(cursor.getColumnIndexOrThrow("serviceId")),
            -1,
            ArrayList<Int>(2),
            cursor.getFloat(cursor.getColumnIndexOrThrow("score")),
            1,
            "",
            System.currentTimeMillis()
        )
        serviceInfo.intentCategory = 4
        serviceInfo.serviceCategory = 1
        serviceInfo.paramsSendToSeedling = 0
        serviceInfo.cannotFenroLia = true
        serviceInfo.forceRebuild = false
        serviceInfo.seedlingType = 1
        Logger.info("ShelfDecisionDao", "fromCursor end")
        return serviceInfo
    }
}
