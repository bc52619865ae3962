/*
 * Adapts the InstantCard lifecycle to an InstantCardEngine that is only created on the first load.
 * Until then, visibility, scroll state, outgoing messages and the message callback are parked in
 * tracker and holder objects. loadInternal builds the engine and replays that parked state in a
 * fixed order, then asks the engine for a view sized from bundle overrides. Calls that cannot be
 * parked, such as notifyEngine, setExtras and onLoadData, are dropped with a log while the engine
 * is absent. release tears the engine down, clears every pending value, marks the card released
 * and drops the context, so later loads stop before requesting a view.
 */
package garsatia.app.instant

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import util.CardKeyUtil
import instant.state.IndexTracker
import instant.state.InstantStateHolder
import instant.state.MessageFlusher
import instant.state.MessageSet
import instant.state.VisibilityTracker
import com.google.gson.JsonObject
import com.garsatia.fundation.internal.track.TrackEventManager
import logging.LogLevelHolder
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import garsatia.app.InstantCard
import garsatia.app.OnLoadCallback
import garsatia.app.GarsatiaNotifyCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.bean.toCategoryInt
import garsatia.app.createTimeOutLoadCallback
import garsatia.app.instant.engine.InstantAppCardClient
import garsatia.app.instant.engine.InstantCardEngine
import garsatia.app.instant.engine.NotifyCallbackAdapter
import garsatia.app.instant.internal.CardDesignSize
import garsatia.app.instant.internal.VisibilityState
import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean
import com.oplus.ums.card.common.proxy.CardIdUtils

/**
 * Each host call either forwards to launchUtils when it exists or, for visibility, scroll,
 * messages and the message callback, stores the value for replay. randomKey is used only to build
 * logTag.
 */
internal class InstantCardImpl(
    var context: Context?,
    val cardViewInfo: CardViewInfo,
    val configuration: Configuration,
    val serviceDecision: IServiceDecision?,
    randomKey: String
) : InstantCard {

    /**
     * Null before the first loadInternal and again after release; almost every method null-checks
     * it and treats null as "engine not built".
     */
    var launchUtils: InstantCardEngine? = null

    /**
     * Handed to the host's cardBlurHandler with false during release, then reset to null once that
     * request is made.
     */
    var blurView: View? = null
    /**
     * Read when the engine is constructed, so a card subscribed before its first load starts with
     * an engine that already knows it is subscribed.
     */
    val isSubscribe = AtomicBoolean(false)
    /**
     * Set only at the end of release; the bundle load overload merely logs when it is true and
     * still continues into loadInternal.
     */
    val isRelease = AtomicBoolean(false)
    /**
     * Key for this card's entry in InstantAppCardClient.cache, for the timeout callback and for
     * the engine itself.
     */
    val cardTag = cardViewInfo.generateUniqueCardKey()
    var blurHandler: InstantCardBlurHandler? = null
    /**
     * Prefix on every log line from this instance, combining cardTag, serviceId and randomKey.
     */
    val logTag = CardKeyUtil.buildCardKey(cardTag, cardViewInfo.serviceId, randomKey)

    companion object {
        private const val TAG = "InstantCard"

        // Builds {"event":"MENU_EVENT_RECOMMEND","data":{"event":…,"packageName":…}}; for ("a.b",
        // true) the inner event is "click", and for false it is "cancel".
        @JvmStatic
        fun buildRecommendData(packageName: String, isRecommended: Boolean): String {
            val data = JsonObject()
            data.addProperty("event", "MENU_EVENT_RECOMMEND")

            val value = JsonObject()
            value.addProperty("event", if (isRecommended) "click" else "cancel")
            value.addProperty("packageName", packageName)
            data.add("data", value)

            return data.toString()
        }
    }

    /**
     * onShow and onHide store a pending state here only while the engine is null; loadInternal
     * flushes it after assigning launchUtils, so these listener calls reach the new engine.
     */
    val visibilityHandler = VisibilityTracker(
        object : VisibilityTracker.VisibilityListener {
            override fun onShown() {
                launchUtils?.onCardVisible()
            }

            override fun onHidden() {
                launchUtils?.onCardInvisible()
            }
        }
    )
    /**
     * index holds the last scroll state seen before the engine existed, with -1 meaning none is
     * pending; loadInternal replays it through this listener and then resets it to -1.
     */
    val scrollHandler = IndexTracker(
        object : IndexTracker.IndexListener {
            override fun onIndexChanged(scrollState: Int) {
                launchUtils?.setScrollState(scrollState)
                    ?: run {
                        LogLevelHolder.warn(
                            TAG,
                            "$logTag,cardScrollState: instantAppCard is null, error happened"
                        )
                    }
            }
        }
    )
    /**
     * sendMessage and replyMessage store messageSet here as pending while there is no engine; the
     * flush in loadInternal runs right after the engine is assigned, so these listener calls do
     * not hit the warning branches.
     */
    val messageHandler = MessageFlusher(
        object : MessageFlusher.MessageListener {
            override fun sendMessage(code: Int, msg: String) {
                launchUtils?.sendMessage(code, msg)
                    ?: run {
                        LogLevelHolder.warn(
                            TAG,
                            "$logTag,cardSendMessageState: instantAppCard is null, error happened"
                        )
                    }
            }

            override fun replyMessage(id: Int, msg: String) {
                launchUtils?.replyMessage(id, msg)
                    ?: run {
                        LogLevelHolder.warn(
                            TAG,
                            "$logTag,cardSendMessageState: instantAppCard is null, error happened"
                        )
                    }
            }
        }
    )
    /**
     * Holds a callback registered before the engine exists; on flush the lambda passes it to the
     * engine.
     */
    val cardCallbackHolder = InstantStateHolder {
        launchUtils?.setCardMessageCallback(it)
    }
    /**
     * Pending messages, keyed by code for sends and by id for replies; a second message with the
     * same key replaces the first, so two queued sends with code 0 leave only the later one.
     */
    val messageSet: MessageSet = MessageSet(mutableMapOf(),mutableMapOf())

    override fun onCreate() {
        val ctx = cardViewInfo.getUTraceCodeContext("SecondTermTraceContext")
        LogLevelHolder.debug(TAG, "$logTag,onCreate ctx:$ctx")
        // The lifecycle callbacks record fixed status codes on the load event: 200 on subscribe,
        // 300 on create, 600 on show and 700 on hide.
        cardViewInfo.getLoadEvent().recordStatus(300)
    }

    override fun onDragStart() {
    }

    override fun onDragEnd(resetToOriginalPosition: Boolean): Boolean {
        return false
    }

    override fun onShow() {
        val state = if (launchUtils == null) "true" else "false"
        LogLevelHolder.info(TAG, "$logTag,onVisible: $cardTag, engine is null: $state")
        cardViewInfo.getLoadEvent().recordStatus(600)
        // With an engine, it is told directly; otherwise VISIBLE waits in visibilityHandler until
        // loadInternal flushes it.
        launchUtils?.onCardVisible() ?: visibilityHandler.setState(VisibilityState.VISIBLE)
    }

    override fun onHide() {
        val state = if (launchUtils == null) "true" else "false"
        LogLevelHolder.info(TAG, "$logTag,onInvisible: $cardTag, engine is null: $state")
        cardViewInfo.getLoadEvent().recordStatus(700)
        // As in onShow; a later onShow before load overwrites this pending INVISIBLE.
        launchUtils?.onCardInvisible() ?: visibilityHandler.setState(VisibilityState.INVISIBLE)
    }

    override fun onUnsubscribe() {
        LogLevelHolder.info(TAG, "$logTag,launch onUnsubscribe,cardTag: $cardTag")
        isSubscribe.set(false)
        // The cache entry is removed only if an engine was built; the engine itself stays alive
        // until release.
        if (launchUtils != null) {
            if (InstantAppCardClient.cache.containsKey(cardTag)) {
                InstantAppCardClient.cache.remove(cardTag)
            }
        }
        // If no engine exists yet, the false flag set above is what a later engine starts with.
        launchUtils?.instantAppCard?.onUnsubscribe()
    }

    override fun onSubscribe() {
        cardViewInfo.getLoadEvent().recordStatus(200)
        LogLevelHolder.debug(TAG, "$logTag, launch onSubscribe,cardTag:$cardTag")
        // Set before forwarding, so an engine built by a later load starts subscribed.
        isSubscribe.set(true)
        launchUtils?.instantAppCard?.onSubscribe()
    }

    override fun onDestroy() {
        LogLevelHolder.info(TAG, "$logTag,launch onDestroy,cardTag:$cardTag")
        // Only the shared cache entry is dropped here; engine teardown happens in release.
        if (launchUtils != null) {
            if (InstantAppCardClient.cache.containsKey(cardTag)) {
                InstantAppCardClient.cache.remove(cardTag)
            }
        }
    }

    override fun onScrollState(state: Int) {
        LogLevelHolder.info(TAG, "$logTag,onScrollState: $cardTag state: $state")
        // Without an engine, only the latest state is kept, because each call overwrites index.
        launchUtils?.setScrollState(state) ?: run {
            scrollHandler.index = state
        }
    }

    /**
     * Returns false when either the engine or its instantAppCard is missing; otherwise it returns
     * the inner card's answer.
     */
    override fun supportLoadData(): Boolean {
        val engine = launchUtils
        var isSupport = false
        if (engine != null) {
            isSupport = engine.instantAppCard?.supportLoadData() ?: run {
                LogLevelHolder.info("InstantCardEngine", "${engine.cardUniqueKey},supportLoadData, instantAppCard is null")
                false
            }
            LogLevelHolder.info(TAG, "$logTag,supportLoadData: $isSupport")
        } else {
            LogLevelHolder.warn(TAG, "$logTag,supportLoadData: $cardTag, engine is null: ${engine == null}")
        }
        return isSupport
    }

    /**
     * Not buffered: with no engine or no inner card, the request is only logged.
     */
    override fun onLoadData() {
        launchUtils?.let {
            LogLevelHolder.info(TAG, "$logTag,onLoadData: $cardTag")
            it.instantAppCard?.onLoadData() ?: run {
                LogLevelHolder.info("InstantCardEngine", "" + it.cardUniqueKey + ",onLoadData, instantAppCard is null")
            }
        } ?: run {
            val state = if (launchUtils == null) "true" else "false"
            LogLevelHolder.warn(TAG, "$logTag,onLoadData: $cardTag, engine is null: $state")
        }
    }

    /**
     * Only "app_not_recommended" is handled, and any other action returns false. On success it
     * reports a statistic with a random UUID, type 201, the INSTANT category and the package name
     * in extras, then sends the "click" JSON under code 0. It returns true even without an engine,
     * because the message is then queued.
     */
    override fun performMenuItemClickAction(
        action: String,
        map: Map<String, Any>?
    ): Boolean {
        LogLevelHolder.info(TAG, "$logTag,performLongItemClickAction action is $action")
        if ("app_not_recommended" == action) {
            // A missing map, missing key or non-String value all return false before anything is
            // reported.
            val packageName: String = map?.get("packageName") as? String
                ?: run {
                    LogLevelHolder.info(TAG, "$logTag,performLongItemClickAction packageName is null")
                    return false
                }
            val extras: MutableMap<String, Any> = ArrayMap<String, Any>().apply {
                put("app_recommend_feedback_package_name", packageName)
            }
            val statisticsBean = StatisticsBean(
                UUID.randomUUID().toString(),
                cardViewInfo.serviceId,
                System.currentTimeMillis(),
                201,
                CardCategory.INSTANT.toCategoryInt(),
                null,
                -1,
                extras
            )
            serviceDecision?.reportStatistics(statisticsBean)
            var recommendData = buildRecommendData(
                packageName = packageName,
                isRecommended = true
            )
            LogLevelHolder.info(
                TAG,
                "$logTag,performLongItemClickAction, start sendMessage data=$recommendData"
            )
            // Goes through this class's sendMessage, so the message is buffered in messageSet if
            // the engine is not built yet.
            sendMessage(
                code = 0,
                recommendData
            )
            return true
        }
        return false
    }

    /**
     * Always null for instant cards.
     */
    override fun getUIData(): GarsatiaUIData? {
        LogLevelHolder.info(TAG, "$logTag,getUIData: $cardTag  return null")
        return null
    }

    override fun getCardType(): CardCategory {
        return CardCategory.INSTANT
    }

    /**
     * The return null inside runCatching leaves getCustomConfig directly. An exception thrown by
     * the inner card is logged and turned into null instead of propagating.
     */
    override fun getCustomConfig(key: String): Any? {
        return runCatching {
            val engine = launchUtils
            if (engine?.instantAppCard == null) {
                LogLevelHolder.warn(TAG, "$logTag,getCustomConfig cardEngine == null:${engine == null}")
                return null
            }
            engine.instantAppCard?.getCustomConfig(key)
        }.getOrElse {
            LogLevelHolder.warn(TAG, "$logTag,getCustomConfig failed key=$key, error=$it")
            null
        }
    }

    /**
     * The host callback is wrapped in NotifyCallbackAdapter only when non-null. Without an engine
     * the bundle is dropped, not queued.
     */
    override fun notifyEngine(bundle: Bundle, garsatiaNotifyCallback: GarsatiaNotifyCallback?) {
        launchUtils?.let {
            LogLevelHolder.info(TAG, "$logTag,notifyEngine: $cardTag")
            it.instantAppCard?.notifyEngine(bundle, garsatiaNotifyCallback?.let { cb ->
                NotifyCallbackAdapter(cb)
            }) ?: LogLevelHolder.info(
                "InstantCardEngine",
                "" + it.cardUniqueKey + ", notifyEngine: instantAppCard is null"
            )
        } ?: LogLevelHolder.warn(
            TAG,
            "$logTag,notifyEngine: $cardTag, engine is null: ${launchUtils == null}"
        )
    }

    /**
     * Sends "cancel" with an empty package name; with no engine it is queued under code 0,
     * replacing any pending code-0 message.
     */
    override fun exitLongPressMode() {
        val recommendData = buildRecommendData("", false)
        LogLevelHolder.info(TAG, "$logTag,exitLongPressMode, start sendMessage data=$recommendData")
        sendMessage(code = 0, recommendData)
    }

    override fun onHostChange(jsonString: String) {
        LogLevelHolder.info(TAG, "$logTag,onHostChange: $cardTag jsonString = ${jsonString.length}")
    }

    /**
     * Like notifyEngine, extras are not kept for a later engine.
     */
    override fun setExtras(extras: Map<String, Any>) {
        launchUtils?.let {
            LogLevelHolder.info(TAG, "$logTag,setExtras: $cardTag")
            it.instantAppCard?.setExtras(extras) ?: LogLevelHolder.info(
                "InstantCardEngine",
                "" + it.cardUniqueKey + ", setExtras: instantAppCard is null"
            )
        } ?: run {
            LogLevelHolder.warn(
                TAG,
                "$logTag,setExtras: $cardTag, engine is null: ${launchUtils == null}"
            )
        }
    }

    /**
     * The inner card object, null before the first load and after release.
     */
    override fun getInnerCard(): Any? {
        return launchUtils?.instantAppCard
    }

    /**
     * Errors thrown by the engine are logged and not propagated to the caller.
     */
    override fun setAllowCardRefreshable(refreshable: Boolean) {
        LogLevelHolder.info(TAG, "$logTag,setAllowCardRefreshable refreshable:$refreshable")
        runCatching {
            launchUtils?.setAllowCardRefreshable(refreshable) ?: LogLevelHolder.info(TAG, "$logTag,setAllowCardRefreshable cardEngine is null")
        }.onFailure {
            LogLevelHolder.warn(TAG, "$logTag,setAllowCardRefreshable failed,error=$it")
        }
    }

    /**
     * Uses an empty Bundle, so every size falls back to cardViewInfo and forbidLoad becomes false;
     * it records error code 10 where the bundle overload records 11.
     */
    override fun load(callback: OnLoadCallback) {
        LogLevelHolder.info(TAG, "$logTag,load: $cardTag")
        cardViewInfo.getLoadEvent().recordError(10)
        loadInternal(Bundle(), callback)
    }

    /**
     * Passes a null userInfo; the three-argument overload does not read userInfo.
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        load(bundle, null, callback)
    }

    override fun load(bundle: Bundle, userInfo: CardIdUtils?, callback: OnLoadCallback) {
        cardViewInfo.getLoadEvent().recordError(11)
        LogLevelHolder.info(TAG, "$logTag,begin to load with bundle: $cardTag,cardInfo:$cardViewInfo")
        // A non-empty "key_ui_data" overwrites cardViewInfo.instantUri for good, so later loads
        // without the key reuse it.
        val item = bundle.getString("key_ui_data")
        if (!item.isNullOrEmpty()) {
            LogLevelHolder.info(TAG, "$logTag, begin to load,update instantUri to $item")
            cardViewInfo.instantUri = item
        }
        if (isRelease.get()) {
            LogLevelHolder.info(TAG, "$logTag, begin to load but card is release")
        }
        loadInternal(bundle, callback)
    }

    private fun loadInternal(bd: Bundle, callback: OnLoadCallback) {
        // The caller's callback is wrapped with configuration.loadTimeout, and the countdown
        // starts before any engine work.
        val loadCallback = createTimeOutLoadCallback(
            cardTag,
            configuration.loadTimeout,
            callback
        )
        loadCallback.startLoadCountDown()
        cardViewInfo.getLoadEvent()
            .addStep(400, 12, false)

        // The engine is built once; later loads reuse it and only repeat obtainView.
        if (launchUtils == null) {
            cardViewInfo.getLoadEvent()
                .addStep(400, 20, false)
            LogLevelHolder.verbose(
                TAG,
                "$logTag,initCardBlurHandler begin,blurHandler = ${cardViewInfo.cardBlurHandler}"
            )
            // Runs before construction so the engine receives blurHandler, which stays null when
            // the host set no cardBlurHandler.
            initCardBlurHandler()
            launchUtils = InstantCardEngine(
                cardTag,
                configuration.launcherInterceptor,
                configuration.enableV2Callback,
                blurHandler,
                configuration,
                cardViewInfo,
                logTag,
                isSubscribe.get()
            )
            // replay the state that arrived before the engine existed
            val index = scrollHandler.index
            // The replay order is scroll, visibility, messages, then callback. It must follow the
            // launchUtils assignment because every listener forwards through launchUtils.
            if (index != -1) {
                scrollHandler.listener.onIndexChanged(index)
                scrollHandler.index = -1
            }
            visibilityHandler.flush()
            messageHandler.flush()
            cardCallbackHolder.flush()
        } else {
            LogLevelHolder.info(TAG, "$logTag,initEngine do nothing,because cardEngine is not null.")
        }
        // After release, context is null, so a load builds an engine but stops here without
        // requesting a view.
        context?.let {
            LogLevelHolder.debug(TAG, "$logTag,instantEngineCallback : null.")
            val callback = InstantEngineCallback(this, it)
            // Recomputed on every load from the bundle and defaults to false.
            launchUtils?.forbidLoad = bd.getBoolean("key_instant_forbid_load", false)
            launchUtils?.let { utils ->
                val instantUri = cardViewInfo.instantUri
                // Evaluated outside runCatching, so an empty sizeList throws
                // NoSuchElementException out of load.
                val defaultDesignSize = cardViewInfo.sizeList.first()
                // Each absent key, read as -1, falls back independently. For example, width 400
                // with no height or design size gives CardDesignSize(400, cardViewInfo.height,
                // sizeList.first(), -1); designWidth has no fallback and passes -1 as is.
                val overrideDefaultSize = kotlin.runCatching {
                    val getWidth = bd.getInt("key_instant_container_width", -1)
                    val getHeight = bd.getInt("key_instant_container_height", -1)
                    val getMaxSize = bd.getInt("key_instant_design_size", -1)
                    val designWidth = bd.getInt("key_instant_design_width", -1)

                    val size = if (getWidth == -1) cardViewInfo.width else getWidth
                    val size2 = if (getHeight == -1) cardViewInfo.height else getHeight
                    val designSize = if (getMaxSize == -1) defaultDesignSize else getMaxSize
                    LogLevelHolder.info(
                        TAG,
                        "$logTag,getCardSize: $cardTag realContainerWidth: $size" +
                                " realContainerHeight: $size2 realDesignSize: $designSize" +
                                "realDesignWidth: $designWidth"
                    )
                    CardDesignSize(size, size2, designSize, designWidth)
                }.getOrElse {
                    LogLevelHolder.warn(TAG, "$logTag,load get value from bundle error")
                    CardDesignSize(
                        cardViewInfo.width,
                        cardViewInfo.height,
                        defaultDesignSize
                    )
                }
                // The engine gets the timeout-wrapped loadCallback plus a fresh
                // InstantEngineCallback for this load.
                utils.obtainView(
                    it,
                    instantUri,
                    overrideDefaultSize,
                    loadCallback,
                    callback
                )
            } ?: run {
                LogLevelHolder.error(TAG, "loadInternal failed, cardEngine is null")
                cardViewInfo.getLoadEvent()
                    .reportFailed(it, "loadInternal failed, cardEngine is null")
            }
        } ?: run {
            LogLevelHolder.error(TAG, "loadInternal,context is null,not invoke engine unsubscrbe.")
        }
    }

    override fun getView(): View? {
        return launchUtils?.cardView
    }

    /**
     * Records end code 2, and release then records end code 1.
     */
    override fun releaseView() {
        LogLevelHolder.info(TAG, "$logTag, releaseView engine is null:${launchUtils == null} $cardTag")
        cardViewInfo.getLoadEvent().recordEnd(2)
        release()
    }

    /**
     * Without an engine, the message is stored by code and messageSet is handed to messageHandler
     * for the next engine build.
     */
    override fun sendMessage(code: Int, msg: String) {
        launchUtils?.sendMessage(code, msg) ?: run {
            LogLevelHolder.error(TAG, "$logTag,sendMessage: cardEngine is null, add message to messageSet")
            messageSet.messageSend[code] = msg
            messageHandler.pending = messageSet
        }
    }

    /**
     * Same buffering as sendMessage, but keyed by reply id.
     */
    override fun replyMessage(id: Int, msg: String) {
        LogLevelHolder.info(TAG, "$logTag,replyMessage: $cardTag, code: $id, engine is null: ${launchUtils == null}")
        launchUtils?.replyMessage(id, msg)?: run {
            messageSet.messageReply[id] = msg
            messageHandler.pending = messageSet
        }
    }

    /**
     * A non-null callback goes to the engine or is held until the engine exists. Null unregisters
     * it on the engine, or clears the held callback if there is no engine.
     */
    override fun registerCardMessageCallback(businessItem: CardMessageCallback?) {
        businessItem?.let {
            launchUtils?.setCardMessageCallback(it) ?: cardCallbackHolder.attach(it)
        } ?: run {
            val engine = launchUtils
            if (engine != null) {
                engine.messageCallback = null
                engine.instantAppCard?.unregisterMessageCallback()
            } else {
                cardCallbackHolder.detach()
            }
        }
    }

    /**
     * The blur view is released first, while blurView is still set. Then the engine's fields are
     * reset, and all local pending state is cleared so nothing buffered before release is replayed
     * into a later engine.
     */
    override fun release() {
        LogLevelHolder.info(TAG, "$logTag,release: $cardTag, engine is null: ${launchUtils == null}")
        notifyHostDestroyBlurView()
        cardViewInfo.getLoadEvent().recordEnd(1)
        // Adds step 1100/21 to the load event found by the engine's cardTag, if one exists.
        launchUtils?.also {
            val loadEvent =
                TrackEventManager.getInstance().getCardLoadEventByWidget(it.cardTag)
            loadEvent?.addStep(
                1100,
                21,
                false
            )
            LogLevelHolder.info("InstantCardEngine", "" + it.cardUniqueKey + ",releaseView")
            it.loadStatus.set(0)
            it.cache.messageSend.clear()
            it.cache.messageReply.clear()
            it.cardView = null
            it.lastCode = null
            it.instantAppCard?.setRenderListener(null)
            it.messageCallback = null
            it.instantAppCard?.unregisterMessageCallback()
            it.instantAppCard?.destroy()
            it.loadCallback = null
            it.hasLoaded = false
            it.instantAppCard = null
            it.blurHandler = null
        }
        // From here on, forwarding calls fall back to buffering or logging again.
        launchUtils = null
        scrollHandler.index = -1
        visibilityHandler.pendingState = null
        messageHandler.pending = null
        cardCallbackHolder.detach()
        messageSet.messageSend.clear()
        messageSet.messageReply.clear()
        isRelease.set(true)
        context = null
        blurHandler = null
        // Drops this card's load event, keyed by type, cardId and hostId.
        TrackEventManager.getInstance()
            .removeCardLoadEvent(cardViewInfo.type, cardViewInfo.cardId, cardViewInfo.hostId)
    }

    /**
     * A blur handler is created only when the host supplied cardBlurHandler.
     */
    private fun initCardBlurHandler() {
        if (cardViewInfo.cardBlurHandler != null) {
            blurHandler = InstantCardBlurHandler(this)
        }
    }

    /**
     * Returns early when the host has no blur handler or there is no blurView. Otherwise it asks
     * the host to remove the blur for targetView, then clears both fields, so a second release
     * returns at the first check.
     */
    private fun notifyHostDestroyBlurView() {
        if (cardViewInfo.cardBlurHandler == null) {
            LogLevelHolder.info(
                TAG,
                "$logTag, notifyHostDestroyBlurView just return because host not set cardBlurHandler."
            )
            return
        }
        val targetView = blurView
        if (targetView == null) {
            LogLevelHolder.info(
                TAG,
                "$logTag, notifyHostDestroyBlurView just return because targetView is null."
            )
            return
        }
        LogLevelHolder.info(
            TAG,
            "$logTag, notifyHostDestroyBlurView  begin,blurView = $blurView."
        )
        cardViewInfo.cardBlurHandler?.onRequestBlur(targetView, false, mutableMapOf())
        blurView = null
        cardViewInfo.cardBlurHandler = null
    }

}
