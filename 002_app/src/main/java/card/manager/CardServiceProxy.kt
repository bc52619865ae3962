/*
 * Connects card hosts to a card service through CardServiceProxy2, for two kinds of traffic:
 * per-card UI data channels and per-entrance card-config subscriptions. Each create or register
 * call stores a listener lambda in the shared callbacks map, under a key built from the card or
 * entrance plus the caller's callback, inside synchronized(this). The matching destroy or
 * unregister call removes that entry and asks the service to stop observing only if an entry was
 * found, so it must come after registration and pass the same callback. Service calls run in
 * coroutines on CardScope.INSTANCE, so the calling thread never waits for them.
 */
package card.manager

import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.config.CardConfigInfo
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import app.card3.CardScope
import app.card3.toCardConfigInfos
import app.card3.toCardLayout
import app.proto.Message2
import logging.LogHelper
import kotlinx.coroutines.launch
import org.json.JSONObject
import seedling.cardconfig.CardConfigCallback
import app.track2.GarsatiaTrackUtil as CardEventTracker
import card.proto.LayoutInfo

object CardServiceProxy {
    private val scope = CardScope.INSTANCE

    /**
     * Holds the UI-data listeners and the config listeners together; the values are lambdas kept
     * so the destroy and unregister calls can tell whether a registration exists.
     */
    private val callbacks: MutableMap<String, Any> = mutableMapOf()

    /**
     * For cardType 3, cardId 7 and hostId 12 this gives "card:3&7&12"; cards that differ only in
     * other fields share a key.
     */
    fun buildCardKey(cardInfo: CardInfo): String {
        return "card:${cardInfo.cardType}&${cardInfo.cardId}&${cardInfo.hostId}"
    }

    /**
     * The key depends on cb.toString(), so a later removal only finds the entry if it passes an
     * object whose toString matches the one used at registration, normally the same instance.
     */
    private fun buildKey(str: String, cb: Any): String {
        return str + "&" + cb.toString()
    }
    //建立链接，并且注册UI数据监听

    fun createUIDataChannel(cb: (cardLayout: CardUiData) -> Unit, cardInfo: CardInfo, config: PluginDecisionCardConfig?) {
        val entrance = cardInfo.entranceType
        val callbackId = buildCardKey(cardInfo)
        val uiDataKey = buildKey(callbackId, cb)
        val cardName = CardSessionRegistry.getCardName(cardInfo)
        LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "$cardName begin to createUIDataChannel: callbackId = " + callbackId + " ,cb : " + cb + " uiDataKey：" + uiDataKey)

        // Sent with the observe request; decision_card_config is added only when
        // cardInfo.cardConfig is non-null.
        val payload = JSONObject().apply {
            put("service_id", cardInfo.serviceId)
            put("card_create_type", cardInfo.cardCreateType)
            put("card_size", cardInfo.cardSize)
            put("page_id", cardInfo.pageId)
            put("upk_version_code", cardInfo.aldeVikCode)
            put("seedling_entrance", cardInfo.entranceType)
            cardInfo.cardConfig?.let { put( "decision_card_config", it) }
        }

        // Wraps the caller's callback so each LayoutInfo from the service is converted to
        // CardUiData for this card type before delivery.
        val uiDataCallback: (LayoutInfo) -> Unit = {
            LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "$cardName new ui data come,uiDataCallback: callbackId = $callbackId")
            val cardUiData = it.toCardLayout(cardInfo.cardType)
            cb.invoke(cardUiData)
        }

        // The entry is stored before the coroutine starts, so a destroy call made right afterwards
        // still finds it.
        synchronized(this) { callbacks[uiDataKey] = uiDataCallback }
        val domainStatsEvent = CardSessionRegistry.getDomainStatsEvent(cardInfo)
        domainStatsEvent?.trackLoadStart(0)
        //这里是建立链接

        scope.launch {
            CardServiceProxy2.observeWithCallbackId(
                entrance, callbackId, LayoutInfo::class.java,
                uiDataCallback, payload,config,cardInfo
            )
        }
    }

    //    销毁链接，并且取消监听UI数据变化
    fun destroyUIDataChannel(cb: (cardData: CardUiData) -> Unit, cardInfo: CardInfo, callbackId: String?) {
        val entrance = cardInfo.entranceType
        val callcbKey = buildCardKey(cardInfo)
        var cardImp = CardSessionRegistry.getCardName(cardInfo)
        var uiDataKey = buildKey(callcbKey, cb)
        // Returns null if this card and cb were never registered or were already destroyed; the
        // coroutine below then only logs a warning.
        val uiDataCallback = synchronized(this) {
            callbacks.remove(uiDataKey)
        }
        LogHelper.Logger2.debug(
            SDPLog, "CardServiceProxy",
            "$cardImp" + "destroyUIDataChannel: callbackId = " + callcbKey + " ,cb : " + cb + " uiDataKey：" + uiDataKey + " uiDataCallback:" + uiDataCallback
        )
        scope.launch {
            uiDataCallback?.run {
                // The callbackId argument from the caller is passed through separately from the
                // computed card key.
                CardServiceProxy2.unObserveWithCallbackId(entrance, callcbKey, callbackId,cardInfo)
            } ?: LogHelper.Logger2.warn(SDPLog, "CardServiceProxy", "destroyUIDataChannel: uiDataCallback is null")
        }
    }

    /**
     * Does not block the caller, unlike pullConfig, which suspends until the pull request has been
     * sent.
     */
    fun initPullConfig(entranceType: Int) {
        LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "initPullConfig,begin,step1")
        scope.launch {
            CardEventTracker.getInstance().getOrCreateCardConfigEvent(entranceType).addStepCode()
            LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "initPullConfig,begin,step2")
            requestConfigPull(entranceType)
        }
    }

    suspend fun pullConfig(entranceType: Int) {
        LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "pullConfig begin entrance:$entranceType")
        CardEventTracker.getInstance().getOrCreateCardConfigEvent(entranceType).addStepCode()
        requestConfigPull(entranceType)
    }

    private fun appendConfigType(idsBuilder: StringBuilder, cardConfig: CardConfigInfo) =
        idsBuilder.append(cardConfig.type).append(" ")

    private fun onConfigProto(
        entranceType: Int,
        cb: CardConfigCallback,
        proto: Message2
    ) {
        LogHelper.Logger2.info(
            SDPLog,
            "CardServiceProxy",
            "registerCardConfigCallback: receive card config proto data,list size = ${proto.items.size} "
        )

        val idsBuilder: StringBuilder = StringBuilder()
        // Each config handed to this lambda has its type appended with a trailing space, so types
        // 1 and 2 give the payload "1 2 ".
        val latestConfigs: List<CardConfigInfo> = proto.toCardConfigInfos(
            {
                appendConfigType(idsBuilder, it)
            }
        )

        val payload = idsBuilder.toString()

        CardEventTracker.getInstance().getOrCreateCardConfigEvent(entranceType).onConfigsUpdate(
            payload,
            latestConfigs.size
        )
        // The listener receives the whole converted list each time, not a change set.
        cb.onCardConfigChange(latestConfigs)
    }

    fun registerCardConfigCallback(entranceType: Int, cb: CardConfigCallback) {
        LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "registerCardConfigCallback: step1")
        val dataObserver: (Message2) -> Unit =
            { proto -> onConfigProto(entranceType, cb, proto) }

        // Entrances 4, 8, 16 and 64 map to one observer id, so registering the same cb for two of
        // them gives the same key, and the second registration overwrites the first.
        val cbKey = buildKey(
            eventNameFor(entranceType),
            cb
        )
        synchronized(this) { callbacks[cbKey] = dataObserver }
        CardEventTracker.getInstance().getOrCreateCardConfigEvent(entranceType).addStepCode(1)
        scope.launch {
            LogHelper.Logger2.info(
                SDPLog,
                "CardServiceProxy",
                "registerCardConfigCallback: step2,begin observeWithCallbackId "
            )
            // No payload is sent for config observation, and the card config and card info
            // arguments are left to their defaults.
            CardServiceProxy2.observeWithCallbackId(
                entranceType,
                eventNameFor(entranceType),
                Message2::class.java,
                dataObserver,
                null,
            )
        }
    }

    fun requestCardAction(
        entrance: Int,
        action: CardAction2,
        widgetId: Int,
        cardLayoutVersion: Int,
        dismissWidgetId: Int,
        info: CardInfo?,
    ) {
        val map = action.getParams()
        // Read only for the log text below; it is null when the action has no params.
        val lifecycleValue = map?.get("life_circle") as String?
        val actionConfig = "widgetCode:$widgetId&$cardLayoutVersion&$dismissWidgetId, lifecycleValue:$lifecycleValue, entrance:$entrance"

        LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "requestCardAction before launch $actionConfig")
        scope.launch {
            LogHelper.Logger2.info(SDPLog, "CardServiceProxy", "requestCardAction begin launch $actionConfig")
            CardServiceProxy2.sendMessageToCardServer(
                entrance,
                action,
                widgetId,
                cardLayoutVersion,
                dismissWidgetId,
                info
            )
        }
    }

    // Maps an entrance type to the observer id used for its card config changes
    private fun eventNameFor(entranceType: Int) = when (entranceType) {
        1073741824 -> "card_config_change_to_host_app"
        16384 -> "card_config_change_to_speech_assistant"
        4, 8, 16, 64 -> "card_config_change_to_launcher_system_ui"
        256, 512 -> "card_config_change_to_seedling_secondaryhome"
        2048 -> "card_config_change_to_health"
        128 -> "card_config_change_to_ums_headset"
        65536 -> "card_config_change_to_ums_ai_flow"
        32768 -> "card_config_change_to_full_search"
        4096 -> "card_config_change_to_car_launcher"
        8192 -> "card_config_change_to_calendar"
        else -> {
            // Any unmapped entrance yields an empty observer id, which then goes into callback
            // keys and into the pull request.
            LogHelper.Logger2.error(SDPLog, "CardServiceProxy", "invalid entrance $entranceType")
            ""
        }
    }

    private suspend fun requestConfigPull(entranceType: Int) {
        // Builds a config-pull action that names this entrance's observer id, so the published
        // list comes back to the observer registered in registerCardConfigCallback; -1 fills the
        // three widget fields.
        CardServiceProxy2.sendMessageToCardServer(
            entranceType,
            CardAction2(
                5,
                mapOf(
                    "configuration_list_key" to "publish_configuration_list",
                    "configuration_observer_id" to eventNameFor(entranceType),
                )
            ),
            -1, -1, -1
        )
    }

    fun unregisterCardConfigCallback(entranceType: Int, cb: CardConfigCallback) {
        val cbKey = buildKey(
            eventNameFor(entranceType),
            cb
        )
        // Null when this cb was never registered for this entrance, in which case no unobserve
        // call is made.
        val config = synchronized(this) { callbacks.remove(cbKey) }
        // Reports how many entries remain in the shared map, UI channels included.
        CardEventTracker.getInstance().getOrCreateCardConfigEvent(entranceType).unregisterCallback(callbacks.size)
        scope.launch {
            config?.let { CardServiceProxy2.unObserveWithCallbackId(entranceType, eventNameFor(entranceType)) }
        }
    }
}
