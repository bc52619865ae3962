/*
 * Queues a card's incoming UI data for delivery. run decodes the raw bytes as JSON, or as a client
 * protobuf whose payload may be deflate-compressed, into a wrapper. It then files the wrapper into
 * GlobalStrategy.tasksByPriority under the card's priority, merging cards of the same service into
 * one BatchUpdateTask where possible, and makes sure the polling observer runs. Each tick executes
 * and removes every queued list, highest priority first, and disposes the observer once the map is
 * empty.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import android.util.Base64
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.DataChannelParser
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataClientProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.UIDataProto
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import org.json.JSONException
import org.json.JSONObject

class InsertRequestTask(private val cardCreator: CardCreator, private val cardIdentify: CardIdentify, private val uiData: ByteArray, private val request: (UIData) -> Unit) : Runnable {
    override fun run() {
        val serviceId = cardCreator.config?.serviceId

        // Batching needs a non-blank service id in the config, a non-blank service name on the
        // card, and a card that is not pending. Otherwise the card gets its own SingleUpdateTask.
        val batchSupport =
            !serviceId.isNullOrBlank() && cardIdentify.serviceName.isNotBlank() && !cardIdentify.pending

        // A missing config falls back to priority 1.
        val priority = cardCreator.config?.updatePriority ?: 1

        DebugLog.d("GlobalStrategy", "${cardIdentify.toDisplayName()} insertRequest, batchSupport:$batchSupport, priority:$priority.")
        val uiDataWrapper =
            convertUiData(cardIdentify.cardType.takeIf { !batchSupport } ?: -1, uiData)

        // If decoding fails, nothing is queued, but the observer is still started below.
        uiDataWrapper?.let { wrapper ->
            val priorityList = GlobalStrategy.tasksByPriority.getOrPut(priority) { mutableListOf() }
            if (batchSupport) {
                requireNotNull(serviceId)
                val batchClientName = cardIdentify.serviceName
                // An existing batch task is reused only when the service id, client name and
                // decoded data all match. In that case this card's callback is added, replacing
                // any earlier callback for the same card.
                val calculate = priorityList.filterIsInstance<BatchUpdateTask>().firstOrNull {
                    it.serviceId == serviceId && it.batchClientName == batchClientName && it.data == wrapper
                }
                calculate?.updateCallbacks?.set(cardIdentify, request) ?: run {
                    priorityList.add(BatchUpdateTask(batchClientName, serviceId, wrapper).apply {
                        updateCallbacks[cardIdentify] = request
                    })
                }
            } else {
                priorityList.add(SingleUpdateTask(cardIdentify, wrapper, request))
            }
        }

        // Starts the 16 ms polling observer only when none exists or the previous one was
        // disposed, so repeated inserts share one observer.
        GlobalStrategy.updateObserver?.takeIf { !it.isDisposed } ?: run {
            GlobalStrategy.updateObserver = Observable.interval(16L, 16L, TimeUnit.MILLISECONDS, GlobalStrategy.scheduler)
                .subscribeOn(GlobalStrategy.scheduler)
                .subscribe { tick() }
        }
    }

    /**
     * 将客户端发过来的数据格式转换为服务端能兼容的数据格式。
     * 1、新版客户端传输数据类型为UIDataClientProto：用来区分数据为压缩还是未压缩，压缩时需要解压为json字符串；
     * 2、老版本或东施效颦的类型为JSON
     */
    private fun convertUiData(cardId: Int, data: ByteArray): UIDataProtoWrapper? {
        val jsonStr = String(data)
        try {
            // JSON is tried first; any bytes that are not a JSON object fall through to the
            // protobuf path.
            val jsonObject = JSONObject(jsonStr)
            return UIDataProtoWrapper(DataChannelParser.parse(cardId, jsonObject), null)
        } catch (e: JSONException) {
            val msg = "${cardIdentify.toDisplayName()} convertUiData convert to json error, ${e.message}"
            try {
                UIDataClientProto.parseFrom(data)
            } catch (e: InvalidProtocolBufferException) {
                if (msg.isNotEmpty()) {
                    DebugLog.e("GlobalStrategy", msg)
                }
                // When both parsers fail, both errors are logged and the conversion returns null.
                DebugLog.e("GlobalStrategy", "${cardIdentify.toDisplayName()} convertUiData parse proto error, ${e.message}")
                null
            }?.let {
                val builder = UIDataProto.newBuilder()
                builder.cardId = cardId
                builder.name = it.name
                builder.version = it.version
                builder.forceChangeCardUI = it.forceChangeCardUI
                builder.layoutName = it.layoutName
                builder.extraMsg = it.extraMsg
                val uiData =
                    when (it.compress) {
                        UIDataClientProto.DataCompress.NONE -> ByteString.copyFrom(it.data.toByteArray(Charsets.UTF_8))
                        // A payload that fails to decompress makes the whole conversion return
                        // null.
                        UIDataClientProto.DataCompress.FLATER -> ByteString.copyFrom(it.data.deCompress()?.toByteArray(Charsets.UTF_8) ?: return null)
                        else -> {
                            // Any other compression value yields empty data instead of failing.
                            ByteString.copyFrom("".toByteArray(Charsets.UTF_8))
                        }
                    }
                builder.data = uiData
                return UIDataProtoWrapper(null, builder.build())
            }
        }
        return null
    }

    private fun tick() {
        val tasksByPriority = GlobalStrategy.tasksByPriority
        // An empty queue stops polling; the next insert creates a new observer.
        if (tasksByPriority.isEmpty()) {
            GlobalStrategy.updateObserver?.dispose()
            GlobalStrategy.updateObserver = null
            return
        }

        // Iterates a snapshot so that removing map entries inside the loop is allowed. With
        // priorities 3 and 1 queued, all priority-3 tasks run before any priority-1 task.
        tasksByPriority.toList().forEach { (priority, tasks) ->
            tasks.forEach { it.execute() }
            tasks.clear()
            tasksByPriority.remove(priority)
        }
    }
}

// Base64 (without padding) + deflate encoded text back to a string, null on failure
private fun String.deCompress(): String? {
    val compressed = runCatching { Base64.decode(this, Base64.NO_PADDING) }.onFailure {
        DebugLog.e("StringCompressor", "deCompress has error: ${it.message}")
    }.getOrNull() ?: return null
    val inflater = Inflater()
    inflater.setInput(compressed)
    val buffer = ByteArray(1024)
    val outputStream = ByteArrayOutputStream(1024)
    return runCatching {
        try {
            while (!inflater.finished()) {
                val count = inflater.inflate(buffer)
                // Zero output while the inflater still wants input or a dictionary means the data
                // is truncated. Throwing here prevents an endless loop, and runCatching turns the
                // exception into null.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw DataFormatException("incomplete deflate data")
                }
                outputStream.write(buffer, 0, count)
            }
            outputStream.toString()
        } finally {
            // end releases the inflater's native memory on both success and failure.
            inflater.end()
        }
    }.onFailure {
        DebugLog.e("StringCompressor", "deCompress has error: ${it.message}")
    }.getOrNull()
}
