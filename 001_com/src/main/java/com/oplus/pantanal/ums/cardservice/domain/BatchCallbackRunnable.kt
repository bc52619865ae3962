/*
 * As a Runnable, type 0 sends one serialized UI payload for every card in the callback map through
 * a single batch call on the client channel, then tells each card the result. Owner, callbacks and
 * argument are cast when run executes, so they must be the UI data wrapper, the card-to-handler
 * map and the entrance key, or run throws ClassCastException.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.channel.client.ClientChannel
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.UIDataProtoWrapper
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

/**
 * Type 0 sends one batch callback to all cards. (Its other type, a call of the account SDK's
 * scheduler, which the tree lacks, is not built: nothing creates it.)
 */
class BatchCallbackRunnable(
    val owner: Any,
    val type: Int,
    val callbacks: Any,
    val argument: Any,
) : Runnable {

    override fun run() {
        if (type == 0) {
            val uiDataWrapper = owner as UIDataProtoWrapper
            val callbacks = callbacks as Map<CardIdentify, (UIData) -> Unit>
            val entranceKey = argument as String
            // JSON wins over proto: the proto form is used only when jsonData is null, and when
            // both are null nothing is sent.
            val buffer = uiDataWrapper.jsonData?.toByteArray() ?: uiDataWrapper.protoData?.toByteArray()
            val batchResult = if (buffer != null) {
                ClientChannel.batchClientProxy.batchCallback(
                    entranceKey,
                    callbacks.keys.map { it.entranceKey },
                    buffer
                )
            } else {
                // With no payload the batch counts as failed, but every card is still logged and
                // still gets the false result below.
                false
            }
            callbacks.forEach { entry ->
                DebugLog.info(
                    "CardServiceImpl",
                    "${entry.key.toDisplayName()} batchCallback, batchResult=$batchResult"
                )
                // Each card is serialized on its own for its card type; when that returns null the
                // card's handler is skipped, though its log line was already written.
                uiDataWrapper.serializeWithCardId(entry.key.cardType)?.let { json ->
                    entry.value.invoke(UIData(json, batchResult))
                }
            }
        }
    }

}
