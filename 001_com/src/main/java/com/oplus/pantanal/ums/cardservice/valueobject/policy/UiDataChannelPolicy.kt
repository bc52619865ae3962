/*
 * Serves as a channel client that turns host requests into card subscriptions and actions. observe
 * parses the "card:" resource into a CardIdentify and builds a decision config from the JSON
 * params, falling back to the card's stored config. It then stores the host callback, subscribes
 * to CardFacade.observeCard on one scheduler and starts a cache task on another. request decodes a
 * CardActionProto, runs it, then replays cached UI data for cards marked in cachedCards. unObserve
 * disposes the subscription keyed by the raw resource string, or parks the request in
 * pendingUnobserves when the card is not yet registered.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.protobuf.InvalidProtocolBufferException
import com.oplus.channel.client.ClientProxy
import com.oplus.channel.client.IClient
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.pantanal.ums.cardservice.ScopedExecutorSchedulerHolder
import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CacheMissLogSupplier
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CacheNotifyLogSupplier
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardEventRecord
import com.oplus.garsatia.ums.cardservice.valueobject.policy.ChannelKeyFilter
import com.oplus.garsatia.ums.cardservice.valueobject.policy.DeferredLogMessage2
import com.oplus.garsatia.ums.cardservice.valueobject.policy.GuardedCallbackDispatcher
import com.oplus.garsatia.ums.cardservice.valueobject.policy.UiDataCallback
import com.oplus.garsatia.ums.cardservice.valueobject.policy.UiDataObserver
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ValuePredicate
import com.oplus.garsatia.ums.cardservice.valueobject.model.CardActionProto
import com.oplus.garsatia.ums.cardservice.valueobject.model.toAction
import com.oplus.garsatia.ums.cardservice.valueobject.model.toDecisionCardConfig
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.middle.utils.JsonUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class UiDataChannelPolicy : IClient, KoinComponent {

    internal val cardManager: CardFacade by inject()

    /**
     * Kept as a Lazy rather than a delegate; the store is only resolved when requestCardCache
     * first reads value.
     */
    internal val cardDataStore: Lazy<CardDataStore> = inject()

    internal val context: Context by inject()

    private val cardConfigManager: CardConfigManager by inject()

    internal val observeCache: CardRegistry by inject()

    /**
     * Keyed by the raw resource string rather than by CardIdentify, so observe and unObserve must
     * be given the same string to reach the same subscription.
     */
    private val observers = LinkedHashMap<String, Disposable>()

    /**
     * unObserve adds a card here, with its resource string, only when observeCache has no entry
     * for it; such a card keeps its subscription and callback.
     */
    internal val pendingUnobserves = LinkedHashMap<CardIdentify, String>()

    /**
     * Host callbacks per card, written by observe, replaceObserve and unObserve and read on the
     * coroutine that request launches, hence a concurrent map.
     */
    internal val callbacks = ConcurrentHashMap<CardIdentify, (ByteArray) -> Unit>()

    /** Cards whose data came while they were not shown and waits in the cache (CardCacheMarkTask). */
    /** The main thread's handler, which carries out an early unobserve once its card exists. */
    internal val handler = lazy { Handler(Looper.getMainLooper()) }

    /**
     * requestCardCache removes a card while using its mark, so each mark leads to at most one
     * replay.
     */
    internal val cachedCards: MutableSet<CardIdentify> = ConcurrentHashMap.newKeySet()

    private val executorSchedulerWrapper: ExecutorSchedulerWrapper by inject()

    /**
     * Read during construction, which forces the injected wrapper to resolve at once, so Koin must
     * be able to supply it before this class is built; the same holds for cacheScheduler and
     * context below.
     */
    private val scheduler = executorSchedulerWrapper.scheduler

    private val scopedSchedulerHolder: ScopedExecutorSchedulerHolder by inject()

    private val cacheScheduler = scopedSchedulerHolder.scheduler

    private val cardBackgroundUpdater = CardBackgroundUpdater(context)

    private val serviceValueSupplier by lazy { context.getSharedPreferences("card_service_bg_update", Context.MODE_PRIVATE) }

    private val cacheManager = ValuePredicate(this, 1)

    init {
        cardManager.addChannelKeyFilter(ChannelKeyFilter(this, 0))
    }

    override fun observes(map: HashMap<String, ByteArray?>) {
        super.observes(map)
    }

    /**
     * Only logs the count; unlike observe, it creates no subscription.
     */
    override fun observes(ids: MutableList<String>) {
        DebugLog.i(
                TAG,
                "observes: ${ids.size}"
        )
    }

    /**
     * Reads create type, entrance, unique key and an embedded decision_card_config JSON from
     * params, and writes the first three onto identify even when parsing fails (then -1, -1 and
     * null). A missing or invalid embedded config is replaced by the one CardConfigManager holds
     * for the card type; if that lookup returns null, whatever was parsed, possibly invalid, is
     * returned. Example: {"card_create_type":2,"card_unique_key":"k"} gives createType 2, entrance
     * 0 (optInt's default for a missing key), tag "k" and the stored config.
     */
    private fun parseDecisionCardConfig(identify: CardIdentify, bytes: ByteArray?): DecisionCardConfig? {
        var uniqueKey: String? = null
        var decisionCardConfig: DecisionCardConfig? = null
        var exception: Throwable? = null
        var cardCreateType: Int = -1
        var cardEntrance: Int = -1
        if (bytes != null) {
            try {
                val jsonObject = JSONObject(String(bytes))
                cardCreateType = jsonObject.optInt("card_create_type")
                cardEntrance = jsonObject.optInt("seedling_entrance")
                uniqueKey = jsonObject.optString("card_unique_key")
                val typeStr = jsonObject.optString("decision_card_config")
                if (typeStr.isNullOrEmpty()) {
                    DebugLog.d(TAG, "${identify.toDisplayName()} parseDecisionCardConfig, cardCreateType=$cardCreateType" +
                            ", cardEntrance=$cardEntrance" +
                            ", cardUniqueKey=$uniqueKey, cardConfigString is empty")
                } else {
                    val infoBean = JsonUtils.jsonToBean(DecisionCardConfig::class.java, typeStr)
                    decisionCardConfig = infoBean
                    DebugLog.d(TAG, "${identify.toDisplayName()} parseDecisionCardConfig, cardCreateType=$cardCreateType" +
                            ", cardEntrance=$cardEntrance" +
                            ", decisionCardConfig=$decisionCardConfig" +
                            ", cardUniqueKey=$uniqueKey" +  "cardConfigString=$typeStr")
                }
            } catch (e: Throwable) {
                // Any failure, including malformed JSON or bean conversion, is swallowed here and
                // only logged below; the locals keep whatever was read before the throw.
                exception = e
            }
        }
        exception?.let { it ->
            DebugLog.w(TAG, "parseDecisionCardConfig error, ${it.message}")
        }

        if (decisionCardConfig == null || !decisionCardConfig.isValid) {
            val cardConfig = cardConfigManager.getCardConfig(identify.cardType)
            if (cardConfig != null) {
                decisionCardConfig = cardConfig.toDecisionCardConfig()
            }
            DebugLog.d(TAG, "${identify.toDisplayName()} parseDecisionCardConfig, cardConfig=$decisionCardConfig, cardCreateType=$cardCreateType")
        }
        identify.createType = cardCreateType
        identify.cardEntrance = cardEntrance
        identify.tag = uniqueKey
        return decisionCardConfig
    }

    override fun getRequestActionIdentify(params: ByteArray): ClientProxy.ActionIdentify {
        return ClientProxy.ActionIdentify("", "", "", "")
    }

    override fun observe(observeResStr: String, params: ByteArray?, callback: (ByteArray) -> Unit) {
        parseObserveResource(observeResStr)?.also { identify ->
            val identityKey = identify.toIdentityKey()
            val cardConfig = parseDecisionCardConfig(identify, params)
            val serviceId = cardConfig?.serviceId
            DebugLog.i(TAG,"${identify.toDisplayName()} observe, observeResStr:$observeResStr, params=$params")
            CardStatistics.createCardChannelTrack(identify, serviceId)
            CardStatistics.recordEvent(100, System.currentTimeMillis(), identityKey)
            // The host callback is stored before subscribing; requestCardCache and replaceObserve
            // look it up here.
            callbacks[identify] = callback

            // One flag instance is shared by the live UiDataCallback and the cache
            // GuardedCallbackDispatcher below.
            val isDataAvailable = AtomicBoolean(false)
            // Shadows the host callback parameter, which from here on is reachable only through
            // callbacks.
            val callback = UiDataCallback(identify, this, isDataAvailable)
            val subscribeKey = identify.toIdentityKey()
            CardStatistics.recordEvent(101, null, subscribeKey)
            DebugLog.i(TAG, DeferredLogMessage2(0, identify, observeResStr))
            cardManager
                .observeCard(cardConfig, identify, params)
                .subscribeOn(scheduler)
                .subscribe(
                       Consumer<Any?> { UiDataObserver(this, identify, subscribeKey, callback).invoke(it as UIData) },
                       Consumer<Throwable> { ObserveErrorHandler(identify, this, subscribeKey).invoke(it) }
                    )
                    .also { observers.put(observeResStr, it)?.dispose() }
            // Started right after subscribing, on the separate cache scheduler, so it runs
            // independently of the live subscription.
            cacheScheduler.scheduleDirect(CardCacheObserveTask(cardConfig, this, identify, GuardedCallbackDispatcher(identify, this, isDataAvailable)))
        }
    }

    /**
     * For a card with no stored callback this falls back to a full observe; otherwise it only
     * swaps the callback and re-parses params to refresh createType, entrance and tag, discarding
     * the returned config. Either way detachCard is called afterwards, even right after a fresh
     * observe.
     */
    override fun replaceObserve(
        observeResStr: String,
        params: ByteArray?,
        callback: (ByteArray) -> Unit
    ) {
        parseObserveResource(observeResStr)?.also { identify ->
            CardStatistics.recordEvent(901, null, identify.toIdentityKey())
            DebugLog.i(TAG, "${identify.toDisplayName()} replaceObserve, observeResStr=$observeResStr")
            if (callbacks[identify] == null) {
                DebugLog.w(TAG, "${identify.toDisplayName()} replaceObserve, not find observed card")
                observe(observeResStr, params, callback)
            } else {
                callbacks[identify] = callback
                parseDecisionCardConfig(identify, params)
            }
            cardManager.detachCard(identify)
        }
    }

    /**
     * A payload that is not a valid CardActionProto is logged and dropped. Otherwise the action
     * runs synchronously, then requestCardCache is launched in the scoped coroutine scope, so any
     * cache replay reaches the host after runAction returns.
     */
    override fun request(requestData: ByteArray) {
        try {
            CardActionProto.parseFrom(requestData)
        } catch (t: InvalidProtocolBufferException) {
            DebugLog.e(TAG, "request, parse proto error", t)
            null
        }?.also {
            val cardAction = it.toAction()
            val cardId = it.cardId
            val cardType = it.cardType
            // A non-String value under this key leaves the tag null.
            val cardUniqueKey = it.paramMap["card_unique_key"] as? String
            val cardIdentify = CardIdentify(cardId, cardType, it.hostId).apply {
                tag = cardUniqueKey
            }
            DebugLog.i(TAG, "${cardIdentify.toDisplayName()} request: cardAction = ${cardAction.params}")
            CardEventRecord.recordByEventType(cardIdentify, cardAction)
            cardManager.runAction(cardIdentify, cardAction)
            scopedSchedulerHolder.scope.launch {
                requestCardCache(cardIdentify)
            }
        }
    }

    override fun requestOnce(requestData: ByteArray, callback: (ByteArray) -> Unit) {
    }

    /**
     * When the card is unknown, only the pending entry is written; the entries in observers and
     * callbacks stay in place.
     */
    override fun unObserve(observeResStr: String) {
        parseObserveResource(observeResStr)?.also { cardIdentify ->
            val identityKey = cardIdentify.toIdentityKey()
            CardStatistics.recordEvent(900, System.currentTimeMillis(), identityKey)
            if (observeCache.findCard(cardIdentify) != null) {
                DebugLog.i(TAG) { "${cardIdentify.toDisplayName()} unObserve, observeResStr=$observeResStr" }
                CardEventRecord.removeRecord(cardIdentify)
                observers.remove(observeResStr)?.dispose()
                callbacks.remove(cardIdentify)

            } else {
                DebugLog.i(
                    TAG,
                    { "${cardIdentify.toDisplayName()} unObserve, but not find observed card, observeResStr=$observeResStr" }
                )
                pendingUnobserves[cardIdentify] = observeResStr
            }
        }
    }

    /**
     * Hands a shown card the data that came while it was hidden and waits in the cache (marked by
     * CardCacheMarkTask); a card without such data is left alone.
     */
    private fun requestCardCache(identify: CardIdentify) {
        // Short-circuit order matters: the mark in cachedCards is only consumed when the state is
        // 3, so a card in any other state keeps its mark for a later request.
        if (CardEventRecord.cardStates[identify] != 3 || !cachedCards.remove(identify)) return
        // Returning here happens after the mark was removed, so a card with no registered entry or
        // config loses its mark.
        val config = observeCache.findCard(identify)?.config ?: return
        val cacheData = cardDataStore.value.loadUiData(identify, config)
        if (cacheData == null) {
            DebugLog.debugLazy(TAG, CacheMissLogSupplier(identify) as () -> Any?)
            return
        }
        DebugLog.debugLazy(TAG, CacheNotifyLogSupplier(identify) as () -> Any?)
        // After unObserve the callback is gone, so the cached data is dropped without notice.
        callbacks[identify]?.invoke(cacheData.uiData)
    }

    companion object ObserveResParser {
        private const val TAG = "UiDataChannelPolicy"

        // Expected form: "card:<cardType>&<cardIndex>&<hostId>"
        fun parseObserveResource(observeResStr: String): CardIdentify? {
            fun isNumber(string: String?): Boolean {
                // Accepts only whole numbers that fit in an Int, so the toInt() calls below
                // cannot throw.
                return string?.toIntOrNull() != null
            }

            // "card:5" fails here; "card:5&2" passes but gives only three parts and fails the size
            // check below.
            if (observeResStr.isNullOrEmpty() || !observeResStr.startsWith("card:") || !observeResStr.contains('&')) {
                DebugLog.w(TAG, "parseObserveResource, observeResStr:$observeResStr is invalid")
                return null
            }

            val parts = observeResStr.split("card:", "&")
            if (parts.size < 4) {
                DebugLog.w(TAG, "parseObserveResource, observeResStr:$observeResStr is not a valid resource")
                return null
            }

            var cardType = parts[1]
            var cardIndex = parts[2]
            var cardId = parts[3]

            // Negative numbers pass, since toIntOrNull accepts a leading minus sign.
            if (!isNumber(cardType)) {
                DebugLog.w(TAG, "parseObserveResource: $cardType is not a number")
                return null
            }

            if (!isNumber(cardIndex)) {
                DebugLog.w(TAG, "parseObserveResource: $cardIndex is not a number")
                return null
            }

            if (!isNumber(cardId)) {
                DebugLog.w(TAG, "parseObserveResource: $cardId is not a number")
                return null
            }

            return CardIdentify(cardIndex.toInt(), cardType.toInt(), cardId.toInt())
        }
    }
}
