/*
 * Manages UI data channels for cards and forwards card actions to a client service proxy. Each
 * card is keyed by a callback id built from its type, card id and host id. Create and replace
 * store a callback closure under that id and then hand it to serviceManagerProxy in a
 * DataChannelScope coroutine. Destroy and stop remove the closure and launch teardown closures.
 * The callbacks, callbackIds and uiDataCache collections all share that key, so cards with the
 * same type, card id and host id share one slot. requestCardAction records tracking steps, then,
 * in a coroutine, finds the client proxy by entrance, serializes the action with protobuf nano and
 * sends it.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import com.google.protobuf.nano.MessageNano
import com.oplus.pantanal.log.common.LogSink
import com.garsatia.fundation.internal.track.TrackEventManager
import util.TraceUtil
import kotlinx.coroutines.launch
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.buildLogPreMsg
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.nano.UIDataProto
import java.util.concurrent.ConcurrentHashMap

internal class CardManagerProxy(val serviceManagerProxy: ServiceManagerProxy) {
    val coroutineScope = DataChannelScope
    /**
     * Holds the latest closure for each callback id, so a second create or replace for the same id
     * overwrites the earlier entry. It is a plain map and is changed on the caller's thread.
     */
    val callbacks = mutableMapOf<String, Any>()
    /**
     * Ids are added only by createUIDataChannel and removed only by destroyUIDataChannel; replace
     * and stop leave this set as it is.
     */
    val callbackIds = HashSet<String>()
    /**
     * Entries keyed by callback id are dropped by destroy and stop, whether or not a callback was
     * found.
     */
    val uiDataCache = ConcurrentHashMap<String, GarsatiaUIData>()

    companion object {
        private const val TAG = "CardManagerProxy"

        // The key leaves out entrance, so cards that differ only by entrance collide. For example,
        // type 2, cardId 5 and hostId 7 give "card:2&5&7".
        fun buildCallbackId(entry: CardViewInfo): String {
            return "card:${entry.type}&${entry.cardId}&${entry.hostId}"
        }
    }

    /**
     * cb is wrapped in a closure together with the callback id and reportAnswerCard. The closure
     * is registered in the maps synchronously, before the launch, so a destroy that follows at
     * once still finds it.
     */
    fun createUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        requestParams: JSONObject?,
        superChannelBusiness: ServiceManagerProxy? = null,
        cardUniqueKey: String,
        reportAnswerCard: Boolean = false
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        LogSink.logI(LogLevelHolder, TAG, "$cardUniqueKey createUIDataChannel: callbackId = $callbackId, params=$requestParams")
        val uiDataCallbackObj =
            CardManagerProxyCreateUIDataChannelUiDataCallbackClosure(
                cardUniqueKey,
                this@CardManagerProxy,
                cardViewInfo,
                callbackId,
                reportAnswerCard,
                cb
            )
        callbacks.put(callbackId, uiDataCallbackObj)
        callbackIds.add(callbackId)

        cardViewInfo.getLoadEvent().recordResult(0)

        // Observation runs asynchronously, so this method returns before serviceManagerProxy has
        // registered the callback.
        coroutineScope.launch {
            // Observes the card data and also registers it on the super channel
            serviceManagerProxy.observeWithCallbackId(
                callbackId,
                uiDataCallbackObj,
                requestParams,
                cardViewInfo,
                superChannelBusiness,
                cardUniqueKey
            )
        }
    }


    fun destroyUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        LogSink.logI(LogLevelHolder, TAG, "${cardUniqueKey},destroyUIDataChannel: callbackId = $callbackId")
        val uiDataCallbackObj = this@CardManagerProxy.callbacks.remove(callbackId)
        // Because generics are erased, this cast checks only that the stored object is a
        // one-argument function. Anything else becomes null and is passed to the teardown closure
        // as null.
        val uiDataCallback = uiDataCallbackObj as? (UIDataProto) -> Unit
        this@CardManagerProxy.callbackIds.remove(callbackId)
        cardViewInfo.getLoadEvent().addStep(1100, 31, false) // 走destroyUIDataChannel逻辑埋点
        // Teardown runs in the coroutine, while the map and set removals above have already
        // happened synchronously.
        coroutineScope.launch(
            block = CardManagerProxyDestroyUIDataChannelClosure(
                callbackId,
                cardUniqueKey,
                uiDataCallback,
                cardViewInfo,
                this@CardManagerProxy
            )
        )
        // The cache entry is removed right after the launch, without waiting for the teardown
        // coroutine to finish.
        this@CardManagerProxy.uiDataCache.remove(callbackId)
    }

    /**
     * This replaces the stored closure under the same callback id without touching callbackIds.
     * Unlike create, it does not give the closure the callback id.
     */
    fun replaceUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        requestParams: JSONObject?,
        cardUniqueKey: String,
        reportAnswerCard: Boolean
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        cardViewInfo.buildLogPreMsg()
        LogSink.logI(LogLevelHolder, TAG, "$cardUniqueKey,replaceUIDataChannel: callbackId = $callbackId")
        val uiDataCallbackObj =
            CardManagerProxyReplaceUIDataChannelUiDataCallbackClosure(
                cardUniqueKey,
                this@CardManagerProxy,
                cardViewInfo,
                reportAnswerCard,
                cb
            )
        callbacks.put(callbackId, uiDataCallbackObj)
        cardViewInfo.getLoadEvent().addStep(800, 40, false) // 走replaceUIDataChannel逻辑埋点
        coroutineScope.launch(
            block = CardManagerProxyReplaceUIDataChannelClosure(
                this@CardManagerProxy,
                callbackId,
                uiDataCallbackObj,
                requestParams,
                cardViewInfo,
                cardUniqueKey
            )
        )
    }


    /**
     * 和 SDK 通信
     */
    fun requestCardAction(action: CardAction, cardViewInfo: CardViewInfo, cardUniqueKeyWithSubKey: String) {
        // The start time is taken before the launch, so costTime also counts coroutine dispatch
        // and the building of businessTag.
        val startTime = System.currentTimeMillis()
        LogSink.logI(
            LogLevelHolder,
            TAG,
            "$cardUniqueKeyWithSubKey,requestCardAction: life_circle:${action.param?.get("life_circle")}",
            false,
            "action:$action"
        )
        // For action 2, a step is recorded on the card's load event here (index 21 for
        // update_data, otherwise 11). Inside the coroutine a second step is recorded (22 or 12) on
        // the TrackEventManager entry. Both are skipped when toEventCode returns 0.
        if (action.action == 2) {
            val eventStepIndex = if (action.param?.get("life_circle") == "update_data") 21 else 11
            val loadEvent = cardViewInfo.getLoadEvent()
            val eventCode = CardAction2.toEventCode(action)
            if (eventCode != 0) {
                loadEvent.addStep(eventCode, eventStepIndex, false)
            }
        }
        coroutineScope.launch {
            val type = cardViewInfo.type
            val cardId = cardViewInfo.cardId
            val hostId = cardViewInfo.hostId
            // This tag only labels the logs and the request. For example, key "k" and action 3
            // with no params give "[cardUniqueKey=k, action=CardAction(action=3)]".
            val businessTag = StringBuilder().apply {
                append("[cardUniqueKey=$cardUniqueKeyWithSubKey,")
                val simpleCardAction = StringBuilder("CardAction(")
                simpleCardAction.append("action=${action.action}")
                if (!action.param.isNullOrEmpty()) {
                    simpleCardAction.append(",param=${action.param})")
                } else {
                    simpleCardAction.append(")")
                }
                append(" action=$simpleCardAction]")
            }.toString()
            // When either proxy lookup is null, the action is logged and dropped with no retry.
            if (serviceManagerProxy.clientProxyManager == null) {
                LogSink.loge(
                    LogLevelHolder,
                    "ServiceManagerProxy",
                    "$cardUniqueKeyWithSubKey,requestCardAction failed,clientProxyManager = null.businessTag =$businessTag "
                )
                return@launch
            }
            val cardServiceProxy =
                serviceManagerProxy.clientProxyManager?.getClientProxyByEntrance(cardViewInfo.entrance)
            if (cardServiceProxy == null) {
                LogSink.loge(
                    LogLevelHolder,
                    "ServiceManagerProxy",
                    "$cardUniqueKeyWithSubKey,requestCardAction failed,cardServiceProxy = null,entrance = ${cardViewInfo.entrance}.businessTag = $businessTag"
                )
                return@launch
            }
            val lifeCircle: String?
            if (action.action == 2) {
                val param = action.param
                // A null param gives "", while a param without life_circle gives null. That is why
                // the trace label below falls back with ?: "".
                lifeCircle = if (param != null) param["life_circle"] else ""
                val eventStepIndex = if (param?.get("life_circle") == "update_data") 22 else 12
                // This lookup key is the callback id without its "card:" prefix, so it has the
                // form type&cardId&hostId.
                val trackEvent = TrackEventManager.getInstance().getCardLoadEventMap()["$type&$cardId&$hostId"]
                if (trackEvent != null) {
                    val eventCode = CardAction2.toEventCode(action)
                    if (eventCode != 0) {
                        trackEvent.addStep(eventCode, eventStepIndex, false)
                    }
                }
            } else {
                lifeCircle = ""
            }

            val costTime = System.currentTimeMillis() - startTime
            LogSink.logI(
                LogLevelHolder,
                "ServiceManagerProxy",
                "requestCardAction: lifeCircle = $lifeCircle, costTime = ${costTime}ms",
                false,
                "businessTag:$businessTag"
            )
            val uniqueCardKey = cardViewInfo.generateUniqueCardKey()
            // The trace section brackets serialization and the proxy request, so its duration
            // covers both.
            TraceUtil.beginSection("panta:sdk:ServiceManagerProxy.request $uniqueCardKey ${lifeCircle ?: ""}")
            val requestData = MessageNano.toByteArray(
                toCardActionProto(action, type, cardId, hostId, cardViewInfo, cardUniqueKeyWithSubKey)
            )
            cardServiceProxy.request(
                requestData,
                action.shouldForceFetch,
                businessTag,
                action.shouldNotify
            )
            TraceUtil.endSection()
            LogSink.logD(
                "ServiceManagerProxy",
                "${cardUniqueKeyWithSubKey},requestCardAction request done,bussinessTag = $businessTag,clientProxy = $cardServiceProxy"
            )
        }
    }


    /**
     * Unlike destroy, this launches teardown only when a callback closure was found, and it leaves
     * callbackIds unchanged.
     */
    fun stopObserveUIDataChannel(
        cb: (GarsatiaUIData) -> Unit,
        cardViewInfo: CardViewInfo,
        cardUniqueKey: String
    ) {
        val callbackId = buildCallbackId(cardViewInfo)
        LogSink.logI(LogLevelHolder, TAG, "${cardViewInfo.buildLogPreMsg()}stopObserveUIDataChannel: callbackId = $callbackId")
        cardViewInfo.getLoadEvent().addStep(1100, 36, false) // 走stopObserveUIDataChannel逻辑埋点

        val uiDataCallbackObj = this.callbacks.remove(callbackId)
        val uiDataCallback = uiDataCallbackObj as? (UIDataProto) -> Unit
        if (uiDataCallback != null) {
            coroutineScope.launch(
                block = CardManagerProxyStopObserveUIDataChannelClosure1x1(
                    callbackId,
                    cardUniqueKey,
                    uiDataCallback,
                    cardViewInfo,
                    this@CardManagerProxy
                )
            )
        } else {
            LogSink.loge(LogLevelHolder, TAG, "${cardViewInfo.buildLogPreMsg()} uiDataCallback is null")
        }
        // The cache entry is removed even when no callback was found, so a repeated stop still
        // clears it.
        this.uiDataCache.remove(callbackId)
    }

}
