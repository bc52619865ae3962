/*
 * Queries a content provider for one operation config JSON value within a 3 second timeout and
 * writes it into the shared AtomicReference. It then compares that value with the last JSON saved
 * in SettingsStore. When they differ, it saves the new value, and only calls from a card also
 * notify DataChangeManager for BriefBizType.OPERATION. The blocking query runs on Dispatchers.IO
 * with a CancellationSignal, which a sibling coroutine cancels if the timeout cancels the block.
 * Any failure, including a timeout, is logged and leaves json unchanged, and the comparison then
 * uses whatever json already held.
 */
package com.garsatia.teltavel.operation.remote

import android.util.Log
import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import com.garsatia.teltavel.datamanager.listener.DataChangeManager
import com.garsatia.teltavel.foundation.model.BriefBizType
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import app.log.AppLogger
import prefs.SettingsStore

/**
 * 查询运营数据，数据变化时保存，来自卡片时通知数据变化。
 */
internal class OperationDtoManagerQueryOperationDataClosure2(
    private val json: AtomicReference<String?>,
    private val fromCard: Boolean,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            // 查询 Metis Brief Provider 获取运营配置 JSON
            val result = withTimeout(3000L) {
                val uri = Uri.parse("content://com.oplus.metis.brief_provider")
                // If no provider is available, the block returns null, which later becomes an
                // empty string in json.
                val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
                    ?: return@withTimeout null
                // The blocking query runs off the caller's thread and is cancelled through the
                // signal when the timeout cancels this block.
                val signal = CancellationSignal()
                // The watcher waits until it is cancelled and then cancels the signal. It is
                // cancelled on timeout together with the block, and explicitly after the query
                // finishes, because withTimeout waits for its child coroutines and would otherwise
                // wait until the timeout fires and throws.
                val watcher = launch { try { awaitCancellation() } finally { signal.cancel() } }
                // client.use releases the provider client once the query is done, whether it
                // succeeded or threw.
                withContext(Dispatchers.IO) { client.use { c ->
                    // the one operation type this query asks for, the column it reads
                    val args = arrayOf("ai_brief")
                    // The selection and its argument are passed to the provider unchanged, and the
                    // provider decides how to match them. The cursor is closed by use.
                    c.query(uri, null, "type", args, null, signal).use { cu ->
                        var ret: String? = ""
                        if (cu != null && cu.moveToFirst()) {
                            val columnIndex: Int = cu.getColumnIndex("ai_brief")
                            if (columnIndex >= 0) {
                                ret = cu.getString(columnIndex)
                                if (AppLogger.printFilter.shouldPrint(Log.DEBUG, "OperationDtoManager", "")) {
                                    AppLogger.debug(
                                        "OperationDtoManager",
                                        "queryOperationData $ret",
                                        false, "", false, 1, false, null
                                    )
                                }
                            } else {
                                if (AppLogger.printFilter.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                                    AppLogger.error(
                                        "OperationDtoManager",
                                        "queryOperationData cursor index error",
                                        false, "", false, 1, false, null
                                    )
                                }
                            }
                        } else {
                            if (AppLogger.printFilter.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                                AppLogger.error(
                                    "OperationDtoManager",
                                    "queryOperationData cursor is empty",
                                    false, "", false, 1, false, null
                                )
                            }
                        }
                        ret
                    }
                } }.also { watcher.cancel() }
            }
            // A null result, from a missing client or a null cell, is stored as an empty string,
            // so "no data" compares as an empty string against the saved JSON.
            json.set(result ?: "")
        }.onFailure { t ->
            if (AppLogger.printFilter.shouldPrint(Log.ERROR, "OperationDtoManager", "")) {
                AppLogger.error(
                    "OperationDtoManager",
                    "queryOperationData error: ${t.message}",
                    false, "", false, 1, false, null
                )
            }
        }
        // This step runs even after a failure, comparing the saved JSON with whatever value json
        // held before this call.
        val lastOperationJson = SettingsStore.getString("sp_key_operation_json") ?: ""
        if (lastOperationJson != json.get()) {
            SettingsStore.putString("sp_key_operation_json", json.get())
            // The new JSON is saved on every change, but only card-initiated queries broadcast it.
            // Other callers must read the saved value themselves.
            if (fromCard) {
                DataChangeManager.getInstance().notifyDataChange(
                    BriefBizType.OPERATION,
                    trigger = "queryOperationData operation changed, " +
                        "localJson=$lastOperationJson, " +
                        "newJson=${json.get()}",
                )
            }
        }
    }
}
