/*
 * Connects one card, identified by its CardViewInfo, to a rendering engine and to a UI-data
 * channel, and forwards the host's lifecycle events to the service side. Unless the card starts
 * out dragging, construction opens the channel through a lazily built CardManagerProxy; data
 * arriving there passes through receiveUIData and an optional interceptor, then reaches
 * engine.render. The engine exists only after load has run, and its result comes back through
 * engineCardLoadCallback, which keeps the view for later renders and show/hide tasks. Lifecycle
 * methods send re-packed CardActions through the proxy and post engine tasks via
 * SmartEngineChecker. release and releaseView set isReleased, which makes every channel callback
 * drop further data, and clear the shared state.
 */
package garsatia.app.app_card

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.media3.exoplayer.UnsubscribeCallback
import action.ActionIdGenerator
import util.CardKeyUtil
import util.TraceUtil
import com.oplus.ums.common.utils.JsonUtils2 as JsonUtils
import com.garsatia.fundation.internal.track.TrackEventManager
import app.card2.BindServiceCallback
import app.card2.InVisibleCallback
import com.oplus.pantanal.log.common.LogSink
import smartengine.AppDragonFlyCardEngine
import smartengine.CardEngine
import smartengine.DragonFlySmartEngineChecker
import smartengine.RefreshableTask
import smartengine.ShowTask
import smartengine.SizeChangeTask
import smartengine.SmartEngineChecker
import java.util.concurrent.atomic.AtomicBoolean
import garsatia.app.AppCard
import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.TimeOutLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.createTimeOutLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getObserveParamsJSONObject
import garsatia.app.bean.loadEvent
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.CardManagerProxy
import garsatia.internal.datachannel.ServiceManagerProxy

/**
 * app card impl
 * @param cardViewInfo 单卡的唯一标识
 */
internal class AppCardImpl constructor(
    private val serviceManager: ServiceManagerProxy,
    private var context: Context?,
    private val cardViewInfo: CardViewInfo,
    private val configuration: Configuration,
    randomKey: String
) : AppCard {

    /**
     * cardEngine
     */
    private var engine: CardEngine? = null

    /**
     * Card UI
     */
    private var view: View? = null

    /**
     * 信息拦截器
     */
    private var uiDataInterceptor: UIDataInterceptor? = null

    /**
     * 最后接收到UI数据时间
     */
    private var lastReceiveUIDataTime: Long = 0L

    /**
     * 超时监听器
     */
    private var timeOutLoadCallback: TimeOutLoadCallback? = null

    /**
     * 卡片信息
     */
    private var uiData: GarsatiaUIData? = null

    /**
     * 卡片是否released
     */
    private val isReleased = AtomicBoolean(false)

    /**
     * Starts from the value in cardViewInfo. While true, init skips opening the UI-data channel
     * and release only stops observing it instead of destroying it; onDragStart and onDragEnd flip
     * it.
     */
    private var isDragging: Boolean = cardViewInfo.isDragging

    /**
     * uniqueCardKey appears in logs and is stored on the loaded view; logTag joins it with
     * serviceId and randomKey and also serves as the channel's cardUniqueKey, so each subscription
     * belongs to this instance.
     */
    private val uniqueCardKey: String = cardViewInfo.generateUniqueCardKey()
    private val logTag = CardKeyUtil.buildCardKey(uniqueCardKey, cardViewInfo.serviceId, randomKey)

    /**
     * 懒加载的CardManagerProxy，渲染模式或本地卡片时为空。
     */
    private val cardManagerLazy: Lazy<CardManagerProxy?> = lazy {
        // Resolved on first use. When this yields null (RENDER mode or a local card), every
        // getCardManagerProxy()?. call in this class does nothing: no channel is opened and no
        // card action is sent.
        val isRenderMode = configuration.mode == Mode.RENDER
        val isLocalCard = cardViewInfo.isLocalCard
        if (isRenderMode || isLocalCard) {
            LogSink.error(TAG, "$logTag,CardManagerProxy return null,isRenderMode=$isRenderMode,isLocalCard=$isLocalCard")
            null
        } else {
            CardManagerProxy(serviceManager)
        }
    }

    /**
     * 引擎加载结果回调
     */
    private val engineCardLoadCallback = object : EngineLoadCallback {
        // Clearing the view makes later onShow/onHide skip posting view tasks. The failure is
        // reported only while a context is still held, that is, before releaseView.
        override fun onError(code: Int, message: String) {
            LogSink.infoWithContext(TAG, "$logTag,engineCardLoadCallback error: $uniqueCardKey, code: $code, msg: $message")
            context?.let {
                cardViewInfo.loadEvent.reportFailed(it, message)
            }
            this@AppCardImpl.view = null
            timeOutLoadCallback?.onError(code, message)
        }

        // A preview view is only logged and not stored, so getView stays null until onSuccess.
        override fun onPreview(view: View) {
            LogSink.infoWithContext(TAG, "$logTag,engineCardLoadCallback onPreview: $uniqueCardKey ")
        }

        // The stored view is passed back to engine.render by later data and used by show, hide,
        // refresh and destroy.
        override fun onSuccess(view: View) {
            LogSink.infoWithContext(TAG, "$logTag,engineCardLoadCallback success: $uniqueCardKey ")
            this@AppCardImpl.view = view
            // Stores uniqueCardKey on the view under a fixed tag id before the timeout callback
            // sees the view.
            view.setTag(2147418367, uniqueCardKey)
            cardViewInfo.loadEvent.loadSuccess()
            timeOutLoadCallback?.onSuccess(view)
        }
    }

    /**
     * Opening the channel here means data can arrive before load; it is then kept in uiData, since
     * engine is still null and nothing is drawn.
     */
    init {
        LogSink.logButDebug(TAG, "$logTag,init AppCardImpl,cardViewInfo = $cardViewInfo,config = $configuration")
        cardViewInfo.loadEvent.addStep(100, 30, false)
        if (!isDragging) {
            initCardManager()
        } else {
            LogSink.infoWithContext(TAG, "$logTag,init, isDragging is $isDragging,no need to createUIDataChannel")
        }
    }


    /**
     * Each callback checks isReleased, so data the channel delivers after releaseView is discarded
     * instead of reaching the cleared engine.
     */
    private fun initCardManager() {
        getCardManagerProxy()?.createUIDataChannel(
                cb = {
                    if (!isReleased.get()) {
                        receiveUIData(it)
                    }
                },
                cardViewInfo = cardViewInfo,
                requestParams = cardViewInfo.getObserveParamsJSONObject(logTag),
                cardUniqueKey = logTag
        )
    }

    /**
     * Stores the data, then lets the interceptor decide whether to render. Because the interceptor
     * reads getUIData after uiData was assigned, it sees this same data.
     */
    private fun receiveUIData(data: GarsatiaUIData) {
        TraceUtil.beginSection("panta:sdk:AppCardImpl.receiveUIData")
        // Only logged; processing continues, although the channel callbacks already filter
        // released cards.
        if (isReleased.get()) {
            LogSink.infoWithContext(TAG, "$logTag, begin to receiveUIData but card is release")
        }
        lastReceiveUIDataTime = System.currentTimeMillis()
        cardViewInfo.loadEvent.recordUiDateInfo(data.data.size)
        LogSink.infoWithContext(TAG, "$logTag, begin to receiveUIData tag = $uniqueCardKey,cardUniqueKey = ${data.cardUniqueKey},dataGarsatia = $data")
        uiData = data
        LogSink.infoWithContext(TAG, "$logTag,onInterceptUIDataAndRenderView,begin,tag = $uniqueCardKey,uiDataInterceptor = $uiDataInterceptor")
        cardViewInfo.loadEvent.recordResult(1)
        // handled is Unit whenever an interceptor is set, since getUIData cannot be null here. It
        // is null only without an interceptor, which sends control to the direct render below.
        // Example: an interceptor returning true records result 5 and skips rendering.
        val handled = uiDataInterceptor?.let { interceptor ->
            getUIData()?.let { currentData ->
                val needIntercept = interceptor.onReceiveUIData(currentData)
                LogSink.infoWithContext(TAG, "$logTag,onInterceptUIDataAndRenderView: $uniqueCardKey, needIntercept: $needIntercept")
                if (!needIntercept) {
                    getContext()?.let { ctx ->
                        cardViewInfo.loadEvent.recordResult(2)
                        engine?.render(ctx, view, data)
                    } ?: LogSink.infoWithContext(TAG, "$logTag,onInterceptUIDataAndRenderView, context is null")
                    Unit
                } else {
                    cardViewInfo.loadEvent.recordResult(5)
                    Unit
                }
            }
        }
        // Returning here prevents a second render of the same data; both exits call endSection to
        // match beginSection.
        if (handled != null) {
            TraceUtil.endSection()
            return
        }
        // 没有拦截器处理时直接渲染
        getContext()?.let { ctx ->
            LogSink.logButDebug(TAG, "$logTag,onInterceptUIDataAndRenderView,uiDataInterceptor is null.")
            cardViewInfo.loadEvent.recordResult(2)
            engine?.render(ctx, view, data)
        } ?: LogSink.infoWithContext(TAG, "$logTag,onInterceptUIDataAndRenderView, context is null")
        TraceUtil.endSection()
    }

    /**
     * 加载卡片信息
     */
    override fun load(callback: OnLoadCallback) {
        // Loads without a bundle, so loadInternal always falls back to stored or cached UI data.
        LogSink.logButDebug(TAG, "$logTag,load: $uniqueCardKey")
        cardViewInfo.loadEvent.recordError(10)
        loadInternal(null, callback)
    }

    /**
     * 加载卡片信息
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        // Only the bundle's key set is logged, not its values.
        LogSink.infoWithContext(TAG, "$logTag, begin to load with tag = $uniqueCardKey,cardInfo = $cardViewInfo ,bundle = [key:${bundle.keySet()}],")
        cardViewInfo.loadEvent.recordError(11)
        loadInternal(bundle, callback)
    }

    /**
     * Produces "<logTag>_sk=<seed>", using the seed from CardKeyUtil; every lifecycle action is
     * sent with this string as cardUniqueKeyWithSubKey.
     */
    fun getSessionKey(): String {
        val sessionKeyString = CardKeyUtil.getCardKeySeed()
        val loggerString = StringBuilder().append(logTag).append("_sk=").append(sessionKeyString).toString()
        return loggerString
    }

    /**
     * 获取CardManagerProxy
     */
    fun getCardManagerProxy(): CardManagerProxy? {
        return cardManagerLazy.value
    }

    /**
     * After releaseView this returns null, so every context-dependent step (render, engine setup,
     * failure report) is skipped and logged.
     */
    fun getContext(): Context? {
        if (isReleased.get()) {
            LogSink.error(TAG, "$logTag,this card is release")
        }
        return context
    }

    /**
     * Each call makes a new timeout callback and replaces the previous one, so engine results are
     * delivered only to the callback of the latest load.
     */
    fun loadInternal(params: Bundle?, callback: OnLoadCallback) {
        val timeOutLoadCallback = createTimeOutLoadCallback(logTag, configuration.loadTimeout, callback)
        LogSink.infoWithContext(TAG, "$logTag,loadInternal, start count down,timeout = ${configuration.loadTimeout}")
        cardViewInfo.loadEvent.addStep(
                400,
                12,
                false
        )
        timeOutLoadCallback.startLoadCountDown()
        this.timeOutLoadCallback = timeOutLoadCallback

        // The engine is created once, on the first load outside LIFECYCLE mode; later loads reuse
        // it and only render again.
        if (engine == null && configuration.mode != Mode.LIFECYCLE) {
            cardViewInfo.loadEvent.addStep(
                    400,
                    20,
                    false
            )
            // An APP engine needs a context, because SmartEngineChecker is initialised with the
            // application context first; without one, engine stays null.
            if (cardViewInfo.cardCategory == CardCategory.APP) {
                getContext()?.run {
                    val appContext = applicationContext
                    val launcherInterceptor = configuration.launcherInterceptor
                    val enableV2Callback = configuration.enableV2Callback
                    SmartEngineChecker.init(appContext, launcherInterceptor, enableV2Callback)
                    engine = CardEngine(cardViewInfo, engineCardLoadCallback, logTag)
                    LogSink.infoWithContext(TAG, "$logTag,initSmartEngine,init standard smart engine!cardViewInfo = $cardViewInfo")
                } ?: LogSink.infoWithContext(TAG, "$logTag,initSmartEngine, context is null,not init smart sdk.")
            } else if (cardViewInfo.cardCategory == CardCategory.APP_DRAGONFLY) {
                getContext()?.run {
                    DragonFlySmartEngineChecker.init(this)
                    LogSink.infoWithContext(TAG, "$logTag,initSmartEngine,init AppDragonFlyCardSmartEngine!cardViewInfo = $cardViewInfo")
                } ?: LogSink.infoWithContext(TAG, "$logTag,initSmartEngine, context is null")
                engine = AppDragonFlyCardEngine(cardViewInfo, engineCardLoadCallback, logTag)
            } else {
                // Any other category leaves engine null, so the render at the end logs a failure
                // and the timeout callback gets no engine result.
                LogSink.infoWithContext(TAG, "$logTag,initSmartEngine,type=${cardViewInfo.type} not right,do nothing!")
            }
        } else {
            LogSink.infoWithContext(TAG, "$logTag,loadInternal,not execute initSmartEngine,loadImpl,mode = ${configuration.mode}")
        }

        // Bundle data wins only if "key_ui_data" holds a string that JsonUtils parses into
        // GarsatiaUIData; a null bundle, a missing key or a failed parse falls back to getUIData.
        // buildMessage stays null when the bundle supplied the data.
        var loadUiData: GarsatiaUIData? = null
        var buildMessage: String? = null
        val uiDataStr = params?.getString("key_ui_data")
        if (params == null || uiDataStr == null || JsonUtils.fromJson(GarsatiaUIData::class.java, uiDataStr)?.also {
                    loadUiData = it
                } == null) {
            loadUiData = this.getUIData()
            buildMessage = "use localGarsatiaUIData  uidata "
        }

        LogSink.infoWithContext(TAG, "$logTag,loadInternal, build uiData: $buildMessage")

        LogSink.infoWithContext(TAG, "$logTag,renderEngineView,begin to obtainView: $uniqueCardKey, cardEngine: $engine, data is null : ${loadUiData == null}")
        // uiData is overwritten even with null; getUIData can then still answer from the proxy
        // cache.
        uiData = loadUiData
        // On the first load view is still null; the engine reports the new view through
        // engineCardLoadCallback.
        getContext()?.let { ctx ->
            engine?.render(ctx, view, loadUiData)
                    ?: LogSink.infoWithContext(TAG, "$logTag,renderEngineView,failed,cause ui engine is null!")
            Unit
        } ?: LogSink.infoWithContext(TAG, "$logTag,onInterceptUIDataAndRenderView, context is null")
    }

    override fun exitLongPressMode() {
        // Does nothing except log.
        LogSink.infoWithContext(TAG, logTag + ",exitLongPressMode do noting")
    }

    /**
     * Copies the action with a new id from ActionIdGenerator, so the shared CardAction values are
     * never sent with a repeated id. Parameters are copied only when both the source and the new
     * action have a param map.
     */
    fun packCardAction(cardAction: CardAction): CardAction {
        //在动作信封重封一个新的action
        val newAction =
                CardAction(cardAction.action, ActionIdGenerator.generate(), cardAction.shouldForceFetch, cardAction.shouldNotify)
        val originParams = cardAction.param;
        if (originParams != null) {
            LogSink.infoWithContext(TAG, "$logTag,packCardAction:origin params:$originParams")
            val targetParams = newAction.param;
            targetParams?.putAll(originParams)
        }
        return newAction
    }

    override fun getCardType(): CardCategory {
        return CardCategory.APP
    }

    /**
     * Returns null for every key.
     */
    override fun getCustomConfig(key: String): Any? {
        return null
    }

    override fun getInnerCard(): Any? {
        return super.getInnerCard()
    }

    /**
     * Returns from inside run when an engine exists, asking the smart API with the engine's
     * cardId; the result is null without an engine or without a smart API instance.
     */
    override fun getSupportedMorphSizeList(): MutableList<Int>? {
        engine?.run {
            val smartApi = SmartEngineChecker.getSmartApiImpl()
            val results = if (smartApi != null) {
                smartApi.getSupportedMorphSize(cardId)
            } else {
                LogSink.infoWithContext("SmartEngine", "${this.logTag},getSupportedMorphSizeList, SmartApiImpl is null")
                null
            }
            LogSink.infoWithContext("SmartEngine", "${this.logTag},getSupportedMorphSize results:$results")
            return results
        } ?: run {
            LogSink.infoWithContext(TAG, "$logTag,getSupportedMorphSize, engine is null")
        }
        return null
    }

    /**
     * 获取UI数据, 没有的话返回空
     */
    override fun getUIData(): GarsatiaUIData? {
        // Looks in order at the stored uiData, then the proxy's cache under
        // buildCallbackId(cardViewInfo), else null. With no proxy, only the stored field can
        // answer.
        return uiData ?: getCardManagerProxy()?.uiDataCache?.get(CardManagerProxy.buildCallbackId(cardViewInfo)) ?: run {
            LogSink.infoWithContext(TAG, "$logTag,getUIData return null,data maybe on the way.")
            null
        }
    }

    /**
     * 获取UI视图, 没有的话返回空
     */
    override fun getView(): View? {
        return view
    }

    /**
     * 卡片的生命周期事件
     * 添加卡片的时候回调
     */
    override fun onCreate() {
        // Create, destroy, subscribe, unsubscribe, show, hide and render-fail follow the same
        // pattern: build a session key, record a status, send the re-packed action through the
        // proxy.
        val sessionKey = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onCreate: $uniqueCardKey")
        cardViewInfo.loadEvent.recordStatus(300)
        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_CREATE),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )
    }

    /**
     * 移除卡片的时候回调
     */
    override fun onDestroy() {
        val sessionKey = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey, onDestroy: $uniqueCardKey")
        cardViewInfo.loadEvent.recordStatus(1000)
        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_DESTROY),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )
    }

    /**
     * 卡片结束拖动
     */
    override fun onDragEnd(forceUpdate: Boolean): Boolean {
        // Clearing the flag first means a later release destroys the channel rather than only
        // stopping observation.
        isDragging = false
        cardViewInfo.loadEvent.addStep(800, 20, true)
        LogSink.infoWithContext(TAG, "$logTag,onDragEnd: $uniqueCardKey, $forceUpdate")

        // Without forceUpdate the channel is created as in init; with it the channel is replaced,
        // and reportAnswerCard is false. The method returns false in every case.
        if (!forceUpdate) {
            getCardManagerProxy()?.createUIDataChannel(
                    cb = {
                        if (!isReleased.get()) {
                            receiveUIData(it)
                        }
                    },
                    cardViewInfo = cardViewInfo,
                    requestParams = cardViewInfo.getObserveParamsJSONObject(logTag),
                    cardUniqueKey = logTag
            )
        } else {
            getCardManagerProxy()?.replaceUIDataChannel(
                    cb = {
                        if (!isReleased.get()) {
                            receiveUIData(it)
                        }
                    },
                    cardViewInfo = cardViewInfo,
                    requestParams = cardViewInfo.getObserveParamsJSONObject(logTag),
                    cardUniqueKey = logTag,
                    reportAnswerCard = false
            )
        }
        return false
    }

    /**
     * Only marks dragging; the existing channel stays open until onDragEnd or release.
     */
    override fun onDragStart() {
        LogSink.infoWithContext(TAG, "$logTag,onDragStart: $uniqueCardKey")
        cardViewInfo.loadEvent.recordStatus(800)
        isDragging = true
    }

    override fun onForceUpdate(lifecycle: ICardLifecycle.LifeCycleValue) {
        val sessionKey = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onForceUpdate: $uniqueCardKey, action: ${lifecycle.name}")
        // Create maps to ACTION_CREATE_FORCE_UPDATE; every other lifecycle value maps to
        // ACTION_RESUME_FORCE_UPDATE.
        val action = if (lifecycle == ICardLifecycle.LifeCycleValue.Create) {
            CardAction.ACTION_CREATE_FORCE_UPDATE
        } else {
            CardAction.ACTION_RESUME_FORCE_UPDATE
        }

        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(action),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )
    }

    /**
     * 卡片消失
     */
    override fun onHide() {
        // Sends the pause action first; the invisibility task is posted only when both the engine
        // and a loaded view exist.
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey, launch onHide, engine=$engine cardTag:$uniqueCardKey lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo")
        cardViewInfo.loadEvent.recordStatus(700)

        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_PAUSE),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )

        //这里需要保证engine的非空语义
        engine?.let { cardEngine ->
            val cardView = getView()
            cardEngine.cardViewInfo.loadEvent.recordStep(700, 20)
            cardView?.let { view ->
                SmartEngineChecker.post(
                        callback = InVisibleCallback(cardEngine, view),
                        fromTag = cardEngine.logTag
                )
            }
        }
    }

    override fun onHostChange(jsonString: String) {
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onHostChange: $uniqueCardKey,jsonString = ${jsonString.length}")
    }

    override fun onRenderFailed() {
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onRenderFailed: $uniqueCardKey")
        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_RENDER_FAIL),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )
    }

    override fun onScrollState(scrollState: Int) {
        super.onScrollState(scrollState)
    }

    /**
     * 卡片展示
     */
    override fun onShow() {
        // Mirrors onHide: sends the resume action, then posts ShowTask when both the engine and
        // the view are present.
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey, launch onShow, engine=$engine cardTag:$uniqueCardKey lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo")

        cardViewInfo.loadEvent.recordStatus(600)

        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_RESUME),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )

        engine?.let { cardEngine ->
            val cardView = getView()
            cardEngine.cardViewInfo.loadEvent.recordStep(600, 20)
            cardView?.let { view ->
                SmartEngineChecker.post(
                        callback = ShowTask(cardEngine, view),
                        fromTag = cardEngine.logTag
                )
            }
        }
    }

    /**
     * Uses the view passed in, not the stored one; without an engine the size change is ignored.
     */
    override fun onSizeChange(view: View, data: Bundle) {
        engine?.let {
            LogSink.infoWithContext(
                    "SmartEngine",
                    "${it.logTag},onSizeChange:${it.cardViewInfo.type}&${it.cardViewInfo.cardId}&${it.cardViewInfo.hostId} ,view = $view ,data = $data"
            )
            SmartEngineChecker.post(callback = SizeChangeTask(it, data, view), fromTag = it.logTag)
        }
    }

    /**
     * 卡片有效
     */
    override fun onSubscribe() {
        // Only records status 200 and sends the subscribed action; the engine is not involved.
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onSubscribe: $uniqueCardKey")

        cardViewInfo.loadEvent.recordStatus(200)

        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_SUBSCRIBED),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )

    }

    /**
     * 卡片无效
     */
    override fun onUnsubscribe() {
        // After sending the unsubscribed action, engine-side unsubscription is posted with fromTag
        // null; without an engine only a log line is written.
        val sessionKey: String = getSessionKey()
        LogSink.infoWithContext(TAG, "$sessionKey,onUnsubscribe: $uniqueCardKey")

        cardViewInfo.loadEvent.recordStatus(900)

        getCardManagerProxy()?.requestCardAction(
                action = this.packCardAction(CardAction.ACTION_UNSUBSCRIBED),
                cardViewInfo = cardViewInfo,
                cardUniqueKeyWithSubKey = sessionKey
        )

        engine?.let { cardEngine ->
            LogSink.infoWithContext("SmartEngine", "${cardEngine.logTag},unsubscribe begin step1,card = ${cardEngine.cardId}")
            cardEngine.cardViewInfo.loadEvent.addStep(
                    900,
                    20,
                    false
            )
            SmartEngineChecker.post(
                    callback = UnsubscribeCallback(cardEngine, 3),
                    fromTag = null
            )
        } ?: run {
            LogSink.infoWithContext(TAG, "$sessionKey,onUnsubscribe,engin is null,not invoke engine unsubscrbe.")
        }
    }

    /**
     * Always returns false, so no menu action is handled.
     */
    override fun performMenuItemClickAction(action: String, map: Map<String, Any>?): Boolean {
        return false
    }

    /**
     * 卡片释放
     */
    override fun release() {
        // releaseView runs first, so isReleased is already set when the stop or destroy call below
        // receives its callback, and any data delivered then is dropped.
        cardViewInfo.loadEvent.recordEnd(1)
        LogSink.infoWithContext(TAG, "$logTag,begin to release: $uniqueCardKey")
        releaseView()
        cardViewInfo.loadEvent.addStep(
                1100,
                30,
                false
        )
        // While dragging the channel is only stopped, otherwise it is destroyed; afterwards the
        // card's load event is removed from TrackEventManager by type, cardId and hostId.
        if (isDragging) {
            getCardManagerProxy()?.stopObserveUIDataChannel(
                    cb = {
                        if (!isReleased.get()) {
                            receiveUIData(it)
                        }
                    },
                    cardViewInfo = cardViewInfo,
                    cardUniqueKey = logTag
            )
        } else {
            getCardManagerProxy()?.destroyUIDataChannel(
                    cb = {
                        if (!isReleased.get()) {
                            receiveUIData(it)
                        }
                    },
                    cardViewInfo = cardViewInfo,
                    cardUniqueKey = logTag
            )
        }
        TrackEventManager.getInstance()
                .removeCardLoadEvent(cardViewInfo.type, cardViewInfo.cardId, cardViewInfo.hostId)
    }

    /**
     * Context and isReleased are cleared before the engine is torn down, so any data arriving
     * meanwhile is dropped. engine.destroy gets the view before the field is cleared; afterwards
     * the interceptor and timeout callback are gone, so a pending load reports nothing.
     */
    override fun releaseView() {
        cardViewInfo.loadEvent.recordEnd(2)
        LogSink.infoWithContext(TAG, "$logTag,releaseView: $uniqueCardKey")
        context = null
        isReleased.set(true)

        engine?.destroy(view)
        view = null
        engine = null
        uiData = null
        timeOutLoadCallback = null
        uiDataInterceptor = null
    }

    override fun setAllowCardRefreshable(allowRefresh: Boolean) {

        LogSink.infoWithContext(TAG, "$logTag,setAllowCardRefreshable refreshable:$allowRefresh")
        // runCatching keeps an exception thrown while posting the task from reaching the caller;
        // it is only logged as a warning.
        runCatching {
            engine?.let {
                SmartEngineChecker.post(
                        callback = RefreshableTask(it, allowRefresh, view),
                        fromTag = it.logTag
                )
            } ?: run {
                LogSink.infoWithContext(TAG, "$logTag,setAllowCardRefreshable engine is null")
            }
        }.onFailure {
            LogSink.warnWithContext(TAG, "$logTag,setAllowCardRefreshable failed,error=$it")
        }
    }

    override fun setClientAliveComponent(pkg: String) {
        // Logs the package with every even index replaced, for example "abcd" becomes "*b*d", but
        // posts BindServiceCallback with the unmasked name. Without an engine nothing happens.
        engine?.apply {
            // 日志中隐藏包名的偶数位字符
            val maskedPackageName = StringBuffer().also { buffer ->
                pkg.forEachIndexed { index, ch ->
                    buffer.append(if (index % 2 == 0) '*' else ch)
                }
            }.toString()
            LogSink.infoWithContext(
                    "SmartEngine",
                    "$logTag,setClientAliveComponent:${cardViewInfo.type}&${cardViewInfo.cardId}&${cardViewInfo.hostId} ," +
                            " packageName:$maskedPackageName" +
                            " , serviceName:com.oplus.channel.client.service.PullAliveService"
            )
            SmartEngineChecker.post(callback = BindServiceCallback(this, pkg), fromTag = logTag)
        }
    }

    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        // Affects only data received later; data already rendered is not passed through the new
        // interceptor.
        this.uiDataInterceptor = cb
    }

    companion object {
        private const val TAG = "AppCardImpl"
    }

}
