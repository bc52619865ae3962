/*
 * Routes card subscriptions and card requests to a per-service client proxy from
 * ClientProxyRegistry, and records tracking steps along the way. observeWithCallbackId wraps the
 * caller's typed block in a byte-array observer, hands it to the proxy, keeps it in the observers
 * map and also registers it with ObserverRegistry. unObserveWithCallbackId rebuilds the same key
 * to find that observer and unsubscribe it. sendMessageToCardServer records tracking, encodes the
 * action and chooses request arguments by SDK version.
 */
package card.manager

import app.card3.CardScope
import app.card3.toCardRequest
import app.client.ClientProxyRegistry
import app.dispatch.DispatchersUtil2
import card.proto.LayoutInfo
import logging.LogHelper
import com.google.protobuf.nano.MessageNano as CardMessage
import app.proto.Message2
import util.SdkVersionInfo as SdkVersion
import util.TraceUtil
import app.track2.CardActiveTrackEvent as GarsatiaTrackEvent
import app.track2.GarsatiaTrackUtil
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object CardServiceProxy2{
    /**
     * Keyed by makeObserverKey(callbackId, "observeWithCallback"); holds the wrapper closure so
     * the same function instance can later be passed to unObserve.
     */
    private val observers = mutableMapOf<String, (ByteArray) -> Unit>()

    /**
     * Calls the no-argument constructor by reflection, so it throws if clazz has no such
     * constructor.
     */
    fun <T> createInstance(clazz: Class<T>): T {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true // Make the constructor accessible even if it isn't public
        return constructor.newInstance()
    }

    /**
     * Only records tracking and sends nothing: type 2 adds a lifecycle sub-step to an existing
     * load event, type 5 adds step code 3 to the service's config event, and any other type is
     * ignored.
     */
    private fun dispatchAction(
        action: CardAction2,
        serviceId: Int,
        cardType: Int,
        cardId: Int,
        hostId: Int
    ) {
        val event = action.type
        when (event) {
            2 -> {
                var stage = 12
                val params = action.params
                // Stage is 22 when life_circle is "create" or "unsubscribed", otherwise 12; for
                // example null params give 12.
                if (params != null && (params["life_circle"] == "create" || params["life_circle"] == "unsubscribed")) {
                    stage = 22
                }
                val cardRequestEvent: GarsatiaTrackEvent? = GarsatiaTrackUtil.getInstance()
                    .findCardLoadEvent(cardType, cardId, hostId)
                // If no load event matches cardType, cardId and hostId, nothing is recorded.
                cardRequestEvent?.addLifecycleSubStep(CardActionConverter.toSubject(action), stage)
            }

            5 -> GarsatiaTrackUtil.getInstance()
                .getOrCreateCardConfigEvent(serviceId).addStepCode(3)
        }

    }

    /**
     * Decoding happens on the calling thread before the launch, so a malformed payload throws
     * there and the block never runs.
     */
    private fun <T : CardMessage> onDataReceived(
        clazz: Class<T>,
        block: (T) -> Unit,
        data: ByteArray
    ) {
        LogHelper.debug(SDPLog, "CardServiceProxyImpl", "observeWithCallbackId,new data come,ByteArray size = ${data.size}")
        // Merges into a freshly constructed instance, so each payload yields a separate message
        // object.
        val message: T = CardMessage.mergeFrom(createInstance(clazz), data)
        CardScope.INSTANCE.launch(DispatchersUtil2.getDefaultDispatcher()) {
            TraceUtil.traceBegin("panta:sdp:CardServiceProxyImpl.observeWithCallbackId")
            block.invoke(message)
            TraceUtil.traceEnd()
        }
    }

    suspend fun <T : CardMessage> observeWithCallbackId(
        serviceId: Int,
        callbackId: String,
        clazz: Class<T>,
        block: (T) -> Unit,
        params: JSONObject? = null,
        cardConfig: PluginDecisionCardConfig? = null,
        cardInfo: CardInfo? = null
    ){
        withContext(DispatchersUtil2.getCardServerDispatcher()) {
            LogHelper.info(SDPLog,"CardServiceProxyImpl","observeWithCallbackId ==== $callbackId")
            val observerKey = makeObserverKey(callbackId, "observeWithCallback")
            // Captures clazz and block, so every payload is decoded to the type the caller asked
            // for.
            val observer: (ByteArray) -> Unit = {
                onDataReceived(clazz, block, it)
            }
            // Tracking depends on the message class: Message2 adds config step 2, and LayoutInfo
            // starts the load event found by callbackId.
            when (clazz) {
                Message2::class.java -> {
                    GarsatiaTrackUtil.getInstance().getOrCreateCardConfigEvent(serviceId).addStepCode(2)
                }
                LayoutInfo::class.java -> {
                    GarsatiaTrackUtil.getInstance().findCardLoadEventByCode(callbackId)?.trackLoadStart(1)
                }
            }
            withContext(DispatchersUtil2.getCardServerDispatcher()){
                ClientProxyRegistry.getProxy(serviceId)
                    ?.observe(callbackId, params, cardInfo,observer)
                // The observer is stored whether or not a proxy exists for serviceId, so a later
                // unsubscribe still finds the key.
                observers[observerKey] = observer
            }
            // The registry receives the caller's original block together with the same observerKey
            // used in the map.
            ObserverRegistry.register(cardConfig,callbackId,block,observerKey,params,serviceId)
        }
    }

    suspend fun sendMessageToCardServer(
        serviceId: Int,
        action: CardAction2,
        cardType: Int,
        cardId: Int,
        hostId: Int,
        cardInfo: CardInfo? = null
    ): Unit? {
        LogHelper.info(SDPLog, "CardServiceProxyImpl", "sendMessageToCardServer,start")
        // The result is null when no proxy is registered for serviceId.
        return withContext(DispatchersUtil2.getCardServerDispatcher()) {

            // 将日志字符串拆分为多个部分
            val cardTypeLog = "[cardType = $cardType, "
            val cardIdLog = "cardId = $cardId, "
            val hostIdLog = "hostId = $hostId, "
            val actionLog = "action = $action]"
            // For example, cardType 1, cardId 2 and hostId 3 give "[cardType = 1, cardId = 2,
            // hostId = 3, action = …]".
            val identity = cardTypeLog + cardIdLog + hostIdLog + actionLog

            val nowSdkVersion = SdkVersion.version()

            LogHelper.info(SDPLog,"CardServiceProxyImpl","requestCardAction: businessTag =${identity} ,sendMessageToCardServer sdkVersion = $nowSdkVersion")
            // Tracking is recorded before the request is sent, even if no proxy is found.
            dispatchAction(action,serviceId, cardType, cardId, hostId)
            // From version 1001019 on, needResponse and requestId come from the action; older
            // versions always pass needResponse = true and no requestId.
            if ( nowSdkVersion >= 1001019) {
                ClientProxyRegistry.getProxy(serviceId)?.let {
                    it.request(content = CardMessage.toByteArray(action.toCardRequest(cardType, cardId, hostId)), needResponse = action.needResponse, identity = identity, requestId = action.requestId)
                }
            }else {
                ClientProxyRegistry.getProxy(serviceId)?.let {
                    it.request(content = CardMessage.toByteArray(action.toCardRequest(cardType, cardId, hostId)), needResponse = true, identity = identity)
                }
            }
        }
    }

    suspend fun unObserveWithCallbackId(serviceId: Int, callbackId: String, owner: String? = null, cardInfo: CardInfo? = null) {
        withContext(DispatchersUtil2.getCardServerDispatcher()) {
            LogHelper.info(SDPLog, "CardServiceProxyImpl", "unObserveWithCallbackId, callbackId: $callbackId")
            // Uses the same suffix as observeWithCallbackId, so callbackId "abc" maps to
            // "abc&observeWithCallback".
            val observerKey = makeObserverKey(callbackId, "observeWithCallback")
            unObserveObserverKey(serviceId, observerKey, owner, cardInfo)
        }
    }

    private suspend fun unObserveObserverKey(serviceId: Int, observerKey: String, owner: String?, cardInfo: CardInfo?) {
        withContext(DispatchersUtil2.getCardServerDispatcher()) {
            LogHelper.info(SDPLog, "CardServiceProxyImpl", "unObserveWithCallbackId, observerKey: $observerKey")
            if (observers.containsKey(observerKey)) {
                // remove returns the stored wrapper, which is the function instance the proxy was
                // given in observe.
                observers.remove(observerKey)?.let {
                    ClientProxyRegistry.getProxy(serviceId)?.unObserve(it, true)
                }
            }
            // ObserverRegistry is unregistered only when an owner is supplied.
            owner?.let {
                ObserverRegistry.unregister(it, observerKey, serviceId)
            }
        }
    }
}
