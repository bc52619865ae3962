/*
 * Keeps the card configuration list for one entrance, fetched from a card service over a data
 * channel, and passes each new list on to registered observers. At construction, if the user is
 * already unlocked, getAndObserveData starts a coroutine that first registers observeCallback with
 * the entrance's client proxy and then sends a request for all configurations. A
 * CardConfigUnlockObserver is added to UserUnlockManager either way. Each reply reaches
 * observeCallback as compressed protobuf bytes, which are decompressed and parsed, then written
 * into configList, configsByType and configsData before notifyAllObservers posts them on the main
 * dispatcher to v1 lambdas and v2 CardConfigCallback objects. Tracking steps 20 to 52 are recorded
 * on the entrance's card config event along the way.
 */
package garsatia.content.card

import android.content.Context
import android.os.UserManager
import logging.LogLevelHolder as PLog
import com.google.protobuf.nano.MessageNano
import com.garsatia.fundation.internal.track.TrackEventManager
import com.oplus.utrace.utils.UserUnlockManager
import helper.ClassLogTagHelper
import util.CardKeyUtil
import util.CompressUtil
import util.TraceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardConfigsData
import garsatia.app.bean.Entrance
import garsatia.app.bean.fromProto
import garsatia.content.nano.CardConfigInfoListProto
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.ClientProxyManager
import garsatia.internal.datachannel.DataChannelScope
import garsatia.internal.datachannel.toCardActionProto
import card.click.ContextProxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 卡片配置管理、下发给观察者
 */
class CardConfigProxy(
    contextProxy: ContextProxy,
    private val entrance: Entrance
) {

    /**
     * Resolved once per proxy from the entrance; both observe and request look up their client
     * proxy through it on every call.
     */
    private val clientProxyManager = ClientProxyManager.getInstance(entrance)

    /**
     * Cleared at the start of every callback, before decompression, so a reply that fails to parse
     * leaves this map empty while configList still holds the previous list.
     */
    private val configsByType = ConcurrentHashMap<Int, CardConfigInfo>() //线程安全
    /**
     * Latest parsed list in reply order; copy-on-write lets notifyAllObservers take a snapshot
     * while a later callback clears and refills it.
     */
    private val configList = CopyOnWriteArrayList<CardConfigInfo>()
    /**
     * The same instance is handed to every v2 callback; it starts with an empty list and status 0
     * and is refreshed by resetData after each successful parse.
     */
    val configsData = CardConfigsData(CopyOnWriteArrayList(), 0)

    // v1 版本的配置变化回调
    private val callbackV1Set = lazy {
        // Created only on first access to value; notifyAllObservers reads it on every update, so
        // it is created even when no v1 observer exists.
        CopyOnWriteArraySet<(List<CardConfigInfo>) -> Unit>()
    }

    private val callbackV2Set = lazy {
        CopyOnWriteArraySet<CardConfigCallback>()
    }

    /**
     * Exposes the v2 observers as a read-only Set; calling it creates the lazy set if needed.
     */
    fun getCallbackV2Set(): Set<CardConfigCallback> {
        return callbackV2Set.value
    }

    // 标记是否收到过 CardService 的消息
    private val dataReceived = AtomicBoolean(false)

    /**
     * 卡片配置变化情况观察者
     */
    private val observeCallback: (response: ByteArray) -> Unit = { response ->
        PLog.d(
            TAG,
            "received card config change from CardService,CardConfigChange Callback called for $entrance,old size = ${configList.size}"
        )

        val trackEvent = TrackEventManager.getInstance().getCardConfigEvent(entrance.entranceType)
        val oldConfigSize = configList.size
        trackEvent.run {
            // Opens a tracking flow named ums_notify only when the event has no recorded steps
            // yet; otherwise step 50 joins the flow already in progress.
            if (processLists.isEmpty()) {
                start("ums_notify")
            }
            infoMap?.put("old_config_size", oldConfigSize)
            recordStep(50)
        }

        configsByType.clear()

        val decompressBytes = CompressUtil.decompress(response)
        val cbEntrance = entrance
        try {
            val configType = ArrayList<Int>()
            // Throws on malformed bytes, and the catch below handles it; configList is cleared
            // only after this succeeds, so a bad reply keeps the old list.
            val cardConfigs =
                MessageNano.mergeFrom(CardConfigInfoListProto(), decompressBytes)

            configList.clear()
            // Duplicate types are kept in order here. For example, types [3, 5, 3] give a
            // configList of size 3.
            configList.addAll(
                cardConfigs.list.asSequence()
                    .map { CardConfigInfo.fromProto(it) }
                    .onEach {
                        configType.add(it.type)
                    }.toMutableList()
            )
            val cardConfigsStr = mutableListOf<String>()
            configList.forEach {
                // A later entry overwrites an earlier one of the same type, so types [3, 5, 3]
                // leave two map entries, with the second type-3 config.
                configsByType[it.type] = it
                cardConfigsStr.add("sid:${it.serviceId}-type:${it.type}")
            }
            TrackEventManager.getInstance().getCardConfigEvent(cbEntrance.entranceType).run {
                recordStep(51)
                // Counts parsed entries, including duplicate types.
                infoMap?.put("config_size", configType.size)
                infoMap?.put("configs", ClassLogTagHelper.formatValue(configType.toString()))
            }
            PLog.d(
                TAG,
                "Notify card change to entrance:${cbEntrance},total size:${configList.size},cardConfigResultStatus = ${cardConfigs.cardConfigResultStatus},cardConfigs:${cardConfigsStr}"
            )
            configsData.resetData(
                configList,
                cardConfigs.cardConfigResultStatus
            )
            // Flips only from false to true, on the first successful parse; nothing shown resets
            // it.
            dataReceived.compareAndSet(false, true)
            // Observers are notified only after a successful parse; a failed reply reaches no
            // observer.
            notifyAllObservers()
        } catch (e: Throwable) {
            // Any failure in parsing, resetting data or launching notifications is only logged,
            // and the update is dropped.
            PLog.e(TAG, "parse card config data failed,msg = ${e.message}")
        }
    }

    init {
        val userManager =
            contextProxy.getContext().getSystemService(Context.USER_SERVICE) as? UserManager
        // If UserManager is unavailable or the user is still locked, nothing is requested here.
        if (userManager != null && userManager.isUserUnlocked) {
            // The key is built from "-1&-1&host", "NA" and the seed; it tags the log lines and
            // both data-channel calls.
            val requestUniqueKey = CardKeyUtil.buildCardKey(
                "-1&-1&${entrance.host}",
                "NA",
                CardKeyUtil.getCardKeySeed()
            )
            PLog.d(TAG, "$requestUniqueKey,User unlocked = true, try get and observe data.")
            getAndObserveData(requestUniqueKey)
        } else {
            PLog.d(TAG, "User unlocked = false, request card config data later.")
        }
        // Registered whether or not the user is unlocked, with this proxy passed in.
        UserUnlockManager.addObserver(CardConfigUnlockObserver(this))
    }

    fun getAndObserveData(requestUniqueKey: String) {
        // Runs on DataChannelScope so construction does not wait on the channel. If observing
        // throws, the catch skips the request as well.
        DataChannelScope.launch {
            try {
                PLog.d(
                    TAG,
                    "$requestUniqueKey,getAndObserveData Try get and observe data."
                )
                TrackEventManager.getInstance().getCardConfigEvent(entrance.entranceType)
                    .run {
                        // Step 20 and the timeout job are recorded only when a tracking flow is
                        // already open.
                        if (processLists.isNotEmpty()) {
                            recordStep(20)
                            startTimeoutJob()
                        }
                    }
                // Observing comes first because the request below names the same observer id, so
                // its reply is delivered to observeCallback.
                observeCardConfigChanged(this@CardConfigProxy, requestUniqueKey)
                requestAllConfigs(this@CardConfigProxy, requestUniqueKey)
            } catch (t: Throwable) {
                PLog.d(TAG, "getAndObserveData error:${t.message}")
            }
        }
    }

    /**
     * 监听卡片配置变化，通知 [entrance] 对应入口的观察者。
     */
    private fun observeCardConfigChanged(
        cardConfigProxy: CardConfigProxy,
        requestUniqueKey: String
    ) {
        val entrance = cardConfigProxy.entrance
        PLog.d(
            TAG,
            "$requestUniqueKey,observeCardConfigChanged,Try observe data from CardService start"
        )
        TrackEventManager.getInstance().getCardConfigEvent(entrance.entranceType).run {
            recordStep(30)
        }
        val clientProxy = clientProxyManager.getClientProxyByEntrance(entrance)
        // With no client proxy, step 31 and the message are recorded, and the event is flushed at
        // once if a context exists.
        if (clientProxy == null) {
            val failedMsg = "$requestUniqueKey,observeCardConfigChanged,observe failed,clientProxy is null."
            PLog.e(TAG, failedMsg)
            TrackEventManager.getInstance().getCardConfigEvent(entrance.entranceType).run {
                recordStep(31)
                infoMap?.put("configs", failedMsg)
                TrackEventManager.getInstance().context?.let {
                    flush(it)
                }
            }
        } else {
            val configObserverId = EntranceActionMap.getConfigChangeAction(entrance.entranceType)
            // Sends the JSON {"support_data_compress":true} as bytes, which matches the decompress
            // step in observeCallback.
            val supportDataCompress = JSONObject().apply {
                put("support_data_compress", true)
            }.toString().toByteArray()
            clientProxy.observe(configObserverId, supportDataCompress, observeCallback, true, requestUniqueKey)
            PLog.d(
                TAG,
                "$requestUniqueKey,observeCardConfigChanged,Try observe data from CardService end, observe callbackId = ${
                    EntranceActionMap.getConfigChangeAction(entrance.entranceType)
                }"
            )
        }
    }

    /**
     * 告诉 CardService 监听的数据类型，并将请求返回的所有卡片配置通过 [observe] 方法中传进去的 [observeCallback] 返回。
     */
    private fun requestAllConfigs(cardConfigProxy: CardConfigProxy, requestUniqueKey: String) {
        // Request key is the unique key plus "_sk=" and the current card key seed, so it differs
        // from the key used for observing.
        val requestKey = "${requestUniqueKey}_sk=${CardKeyUtil.getCardKeySeed()}"
        PLog.d(TAG, "$requestKey,Try get all data from CardService start")
        // The map names the same configuration observer id that observeCardConfigChanged
        // registered, and it asks for compression as the string "true".
        val action = CardAction(
            5,
            hashMapOf<String, String?>(
                "configuration_list_key" to "publish_configuration_list",
                "configuration_observer_id" to EntranceActionMap.getConfigChangeAction(
                    cardConfigProxy.entrance.entranceType
                ),
                "support_data_compress" to "true"
            )
        )
        val entrance = cardConfigProxy.entrance
        val host = entrance.host
        val requestTag = "$requestUniqueKey,requestToPublishAllConfig,"
        val trackEventManager = TrackEventManager.getInstance()
        trackEventManager.getCardConfigEvent(entrance.entranceType)
            .run {
                recordStep(40)
            }
        val clientProxy = cardConfigProxy.clientProxyManager.getClientProxyByEntrance(entrance)
        // Unlike the observe path, a missing client proxy here records no failure step; it is only
        // logged.
        if (clientProxy == null) {
            PLog.e(TAG, "${requestTag}send requet failed,clientProxy is null.")
        } else {
            val buildRequest = toCardActionProto(action, -1, -1, host, null, requestKey)
            clientProxy.request(MessageNano.toByteArray(buildRequest), true, requestKey)
            PLog.d(TAG, "$requestKey,Try get all data from CardService end.")
        }
    }

    object EntranceActionMap {
        /**
         * Several entrance types share one action name; for example, 4, 8, 16 and 64 all map to
         * the launcher system UI action. An unmapped type is logged and returns an empty string.
         */
        fun getConfigChangeAction(entranceType: Int): String {
            return when (entranceType) {
                1 -> "card_config_change"
                2 -> "card_config_change_to_launcher"
                4,
                8,
                16,
                64 -> {
                    "card_config_change_to_launcher_system_ui"
                }

                128 -> "card_config_change_to_ums_headset"

                256,
                512 -> {
                    "card_config_change_to_seedling_secondaryhome"
                }

                2048 -> "card_config_change_to_health"

                4096 -> "card_config_change_to_car_launcher"

                8192 -> "card_config_change_to_calendar"

                16384 -> "card_config_change_to_speech_assistant"

                32768 -> "card_config_change_to_full_search"

                65536 -> "card_config_change_to_ums_ai_flow"

                1073741824 -> "card_config_change_to_host_app"

                else -> {
                    PLog.e(TAG, "invalid entrance $entranceType")
                    ""
                }
            }
        }
    }

    /**
     * 通知所有 v1、v2 观察者
     */
    private fun notifyAllObservers() {
        TrackEventManager.getInstance().getCardConfigEvent(entrance.entranceType)
            .run {
                // callback_size counts only the v1 observers.
                val callbackSize = callbackV1Set.value.size
                recordStep(52)
                infoMap?.put("callback_size", callbackSize)

                // Flushed on every successful update, so each tracked flow ends here when a
                // context is present.
                TrackEventManager.getInstance().context?.let {
                    flush(it)
                }
            }

        PLog.d(
            TAG,
            "notifyAllObservers,cnt of v1 observers = ${callbackV1Set.value.size}" +
                ",cnt of v2 observers = ${getCallbackV2Set().size}"
        )
        // A local copy shadows the field, so every v1 callback gets one shared list that a later
        // reply clearing configList cannot change.
        val configList = ArrayList<CardConfigInfo>().apply {
            addAll(configList)
        }
        // Each observer is invoked in its own coroutine on the main dispatcher, after this method
        // has returned.
        callbackV1Set.value.forEach { callback ->
            DataChannelScope.launch(Dispatchers.Main) {
                dispatchCardChangeEvent(callback, configList)
            }
        }

        getCallbackV2Set().forEach { callback ->
            DataChannelScope.launch(Dispatchers.Main) {
                // configsData is read when the coroutine runs, so it may already hold a newer
                // reply than the one that triggered this call.
                notifyCardConfigCallbackV2(callback, this@CardConfigProxy)
            }
        }
    }

    /**
     * 触发对应入口的配置变更回调,v1
     */
    private fun dispatchCardChangeEvent(
        callback: (List<CardConfigInfo>) -> Unit,
        cardConfigInfoList: ArrayList<CardConfigInfo>
    ) {
        PLog.d(
            TAG,
            "dispatchCardChangeEvent,Call CardConfigChangeCallback v1 $callback for $entrance, config size:${cardConfigInfoList.size}"
        )
        // The trace section covers only the callback's own run time.
        TraceUtil.begin("panta:sdk:CardConfigProxy.callback.invoke v1")
        callback.invoke(cardConfigInfoList)
        TraceUtil.end()
    }

    /**
     * 触发对应入口的配置变更回调,v2
     */
    private fun notifyCardConfigCallbackV2(
        callback: CardConfigCallback,
        cardConfigProxy: CardConfigProxy
    ) {
        // Receives the shared configsData object itself rather than a snapshot.
        callback.onCardConfigChanged(cardConfigProxy.configsData)
    }

    companion object {
        private const val TAG = "CardConfigProxy"
    }
}
