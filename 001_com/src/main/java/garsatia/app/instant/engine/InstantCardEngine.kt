/*
 * Drives one card through the instant-card SDK. obtainView stores the load callback, then loads at
 * once when loadStatus is 1, or first starts async client initialisation; the render listener
 * later writes the result back. Until the card is ready, messages, scroll state and visibility are
 * held in cache, scrollStateHolder and visibilityHolder instead of reaching the SDK. The hasLoaded
 * flag and instantAppCard decide whether a call goes straight to the card, and neither is assigned
 * in this class. Session JSON for the SDK is built from the design size, the subscription flag and
 * forbidLoad.
 */
package garsatia.app.instant.engine

import android.content.Context
import android.view.View
import com.nearme.instant.xcard.BlurInterface
import com.nearme.instant.xcard.InstantCard
import com.oplus.seedling.sdk.CardBlurHandler
import com.garsatia.fundation.internal.track.TrackEventManager
import logging.LogLevelHolder
import util.TraceUtil
import instant.state.IndexTracker
import instant.state.MessageFlusher
import instant.state.MessageSet
import instant.state.VisibilityTracker
import org.json.JSONException
import org.json.JSONObject
import garsatia.app.ILaunchInterceptor
import garsatia.app.OnLoadCallback
import garsatia.app.TimeOutLoadCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.instant.CardMessageCallback
import garsatia.app.OnEngineCallback
import garsatia.app.instant.InstantCardBlurHandler
import garsatia.app.instant.internal.CardDesignSize
import garsatia.app.instant.internal.VisibilityState
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "InstantCardEngine"

/**
 * 卡片加载引擎，真正对接系统Sdk的模块
 */
internal class InstantCardEngine(
    val cardTag: String,
    val launchInterceptor: ILaunchInterceptor?,
    val initAllowed: Boolean,
    blurHandler: InstantCardBlurHandler?,
    val configuration: Configuration,
    val cardViewInfo: CardViewInfo,
    val cardUniqueKey: String,
    val cardSubscribed: Boolean//是否订阅
) {
    /**
     * This is a var, so the blur callback registered in setCardBlur reads the current handler on
     * each request, and replacing or clearing it later affects callbacks already registered.
     */
    var blurHandler: CardBlurHandler? = blurHandler

    //拼接Json生成Session字符串
    fun buildSessionJson(cardSession: CardDesignSize): String {
        // Any dimension equal to -1 is left out. For example, width 300, height -1, designSize 2
        // and designWidth -1 give cardSession, containerWidth 300, cardDesignSize 2,
        // cardSubscribed and forbitLoad.
        val sessionJson = JSONObject()
        try {
            sessionJson.put("cardSession", cardTag)
            if (cardSession.containerWidth != -1) { //-1为默认值
                sessionJson.put("containerWidth", cardSession.containerWidth)
            }
            if (cardSession.containerHeight != -1) { //-1为默认值
                sessionJson.put("containerHeight", cardSession.containerHeight)
            }
            if (cardSession.designSize != -1) { //-1为默认值
                sessionJson.put("cardDesignSize", cardSession.designSize)
            }
            if (cardSession.designWidth != -1) { //-1为默认值
                sessionJson.put("cardDesignWidth", cardSession.designWidth)
            }
            sessionJson.put("cardSubscribed", cardSubscribed)
            sessionJson.put("forbitLoad", forbidLoad)
        } catch (e: JSONException) {
            LogLevelHolder.sdkLogW(
                TAG,
                "$cardUniqueKey,obtainView: ${e.message}"
            )
        }
        // On a JSONException, the keys put before the failure are kept and this partial object is
        // still returned.
        return sessionJson.toString()
    }

    /**
     * Volatile, so a change made on another thread is seen by the next buildSessionJson call.
     */
    @Volatile
    var forbidLoad: Boolean = false//是否禁止加载

    var instantAppCard: InstantCard? = null
    /**
     * While this is false, sendMessage and replyMessage cache their data, and
     * setCardMessageCallback does not register with the card.
     */
    var hasLoaded: Boolean = false


    var cardView: View? = null

    //最近一次加载结果：200为渲染成功，0为渲染失败
    var lastCode: Int? = null

    var loadCallback: OnLoadCallback? = null
    var messageCallback: CardMessageCallback? = null


    val lock = Any()
    /**
     * sendMessage and replyMessage write into its two maps keyed by code. A later message with the
     * same code replaces the earlier one, and the LinkedHashMaps keep insertion order.
     */
    val cache = MessageSet(
        LinkedHashMap(),
        LinkedHashMap()
    )

    //卡片客户端的初始化状态，1表示已初始化成功
    val loadStatus = AtomicInteger(0)

    //可见性持有者感应器
    val visibilityHolder = VisibilityTracker(FlushAccessStatusAction(this))

    //卡片未就绪时缓存的滚动状态
    val scrollStateHolder = IndexTracker(FlushScrollStatusAction(this))

    /**
     * It receives the shared cache each time a message is stored while the card is not ready.
     */
    val pendingMessages = MessageFlusher(CardMessageCallback2(this))

    //sdk渲染监听类
    val renderListener = EngineRenderListener(this)

    /**
     * 按客户端初始化状态直接加载卡片，或先初始化客户端再加载
     */
    fun obtainView(
        context: Context,
        uri: String,
        sizeData: CardDesignSize,
        callback: TimeOutLoadCallback,
        actionCB: OnEngineCallback?
    ) {
        // The callback is stored first so that the render listener can report this load's success
        // or failure to it.
        this.loadCallback = callback
        TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.addStep(
            400,
            30, false)
        // This closure performs the actual load. It is built up front so that both branches below
        // share it.
        val afterCheckCardVersion =
            InstantCardEngineObtainViewClosure(context, uri, sizeData, this)

        LogLevelHolder.sdkLogI(TAG, "$cardUniqueKey,checkCardClient begin,curStatus = $loadStatus")
        //1：已初始化，直接加载；0、2：先初始化再加载
        when (loadStatus.get()) {
            // States 0 and 2 both go through initAsync. Any other value besides 1 matches no
            // branch, so nothing loads.
            0, 2 -> {
                LogLevelHolder.sdkLogI(
                    TAG,
                    "$cardUniqueKey,checkCardClient begin,step2,not init,begin init."
                )
                // initSwitch is true when the shared client's state is 0 or 3, read here before
                // initAsync runs.
                val initSwitch =
                    (InstantAppCardClient.initState.state.get() == 0
                            ||
                            InstantAppCardClient.initState.state.get() == 3
                            )
                val checkFlag = InstantCardEngineCheckCardClientClosure(initSwitch, actionCB)
                LogLevelHolder.sdkLogI(TAG, "$cardUniqueKey,initCardClient begin")
                InstantAppCardClient.initAsync(context,
                    this@InstantCardEngine.configuration,
                    SceneState(
                        cardEngine = this@InstantCardEngine,
                        this.configuration,
                        checkFlag,
                        afterCheckCardVersion
                    ),
                    //初始化流程
                    InstantCardEngineInitCardClientClosure2(
                        this@InstantCardEngine,
                        configuration
                    )
                )
            }
            1 -> {
                LogLevelHolder.sdkLogI(
                    TAG,
                    "$cardUniqueKey,InstantAppCardClient init already succeeded"
                )
                afterCheckCardVersion.invoke()
            }
        }
    }

    /**
     * The desired state is recorded first, so it is kept when no card exists yet. With a card, the
     * tracker is set to INIT and the card is told directly through onHide.
     */
    internal fun onCardInvisible() {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,onCardInVisible, cardTag: $cardTag, last code: $lastCode"
        )

        TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.recordStep(
            700,
            20)


        val desire = VisibilityState.INVISIBLE
        visibilityHolder.setState(desire)
        val card = this.instantAppCard
        if (card == null) {
            LogLevelHolder.sdkLogI(
                TAG, "$cardUniqueKey,onCardInVisible, instantAppCard is null"
            )
            return
        }
        visibilityHolder.setState(VisibilityState.INIT)
        card.onHide()
    }

    fun onCardVisible() {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,onCardVisible, cardTag: $cardTag, last code: $lastCode"
        )
        //UI状态同步
        val desire = VisibilityState.VISIBLE
        visibilityHolder.setState(desire)
        TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.
        recordStep(600, 11)
        // As in onCardInvisible, VISIBLE stays recorded when there is no card; otherwise the
        // tracker goes to INIT and onShow is called.
        val card = this.instantAppCard
        if (card == null) {
            LogLevelHolder.sdkLogI(
                TAG, "$cardUniqueKey,onCardVisible, instantAppCard is null"
            )
            return
        }
        visibilityHolder.setState(VisibilityState.INIT)
        card.onShow()
    }

    fun replyMessage(code: Int, newData: String) {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,replyMessageToCard, cardTag:$cardTag, ${instantAppCard == null}, newData.size = ${newData.length}, code = $code, hasLoaded: $hasLoaded"
        )
        // The data is forwarded directly only when loaded and a card exists. The return inside let
        // leaves replyMessage and skips the cache.
        if (hasLoaded) {
            instantAppCard?.let { card ->
                card.replyMessage(code, newData)
                return
            }
        }
        // Otherwise the reply is stored by code, overwriting an earlier reply with the same code,
        // and the whole cache is handed to the flusher.
        cache.messageReply[code] = newData
        pendingMessages.pending = cache
    }

    fun sendMessage(code: Int, newData: String) {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,sendMessageToCard, cardTag:$cardTag, ${instantAppCard == null}, newData.size = ${newData.length}, code = $code, hasLoaded: $hasLoaded"
        )
        // Mirrors replyMessage, but it writes into messageSend when the card is not ready.
        if (hasLoaded) {
            instantAppCard?.let { card ->
                card.sendMessage(code, newData)
                return
            }
        }
        cache.messageSend[code] = newData
        pendingMessages.pending = cache
    }



    /**
     * The call is wrapped in a trace section. With no card, the value is neither applied nor
     * remembered.
     */
    internal fun setAllowCardRefreshable(refreshable: Boolean) {
        TraceUtil.beginSection(
            "panta:sdk:InstantCardEngine.setAllowCardRefreshable#${refreshable} " +
                    "${cardTag} instantAppCard is null: ${instantAppCard==null}")
        instantAppCard?.setRefreshable(refreshable)
        TraceUtil.endSection()
    }

    fun setCardBlur() {
        // This is checked before registering. The callback checks again because blurHandler is a
        // var and can be cleared later.
        if (blurHandler == null) {
            LogLevelHolder.sdkLogI(
                TAG,
                "$cardUniqueKey,handleSetCardBlur just return because cardBlurHandler is null."
            )
            return
        }
        this.instantAppCard?.setCardBlurHandler(object : BlurInterface {
            override fun requestBlur(v: View?, needBlur: Boolean, params: MutableMap<String, Any>?): Boolean {
                LogLevelHolder.sdkLogI(
                    TAG,
                    "$cardUniqueKey,requestBlur invoked from instant engine," +
                            "needBlur = $needBlur," +
                            "view = $v ",
                )
                return if (v == null) {
                    LogLevelHolder.sdkLogW(TAG, "$cardUniqueKey,requestBlur invoked from instant engine,failed,view is null! ")
                    false
                } else {
                    val handler = blurHandler
                    if (handler == null) {
                        LogLevelHolder.sdkLogW(
                            TAG,
                            "$cardUniqueKey,requestBlur invoked from instant engine,return,because not set blurhandler! "
                        )
                        false
                    } else {
                        // A null params map is replaced with an empty mutable map before it is
                        // passed on.
                        handler.onRequestBlur(v, needBlur, params ?: mutableMapOf())
                    }
                }
            }
        })
    }

    internal fun setCardMessageCallback(cb: CardMessageCallback) {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,setCardMessageCallback, " +
                    "${instantAppCard == null}, " +
                    "cardTag = $cardTag, hasLoaded: $hasLoaded"
        )
        // The callback is always stored. It is registered with the card only when hasLoaded is
        // true; otherwise only an error is logged.
        messageCallback = cb
        if (hasLoaded) {
            instantAppCard?.registerMessageCallback(androidx.media3.exoplayer.CardMessageCallback(this))
        } else {
            LogLevelHolder.sdkLogE(TAG,"$cardUniqueKey,setCardMessageCallback error, because hasLoaded:$hasLoaded")
        }
    }

    internal fun setScrollState(state: Int) {
        LogLevelHolder.sdkLogI(
            TAG,
            "$cardUniqueKey,setScrollState, " +
                    "${instantAppCard == null}, " +
                    "state = $state, " +
                    "cardTag: $cardTag"
        )
        // With no card, the state is kept in scrollStateHolder.index, and a later call overwrites
        // it.
        instantAppCard?.setScrollState(state) ?: run {
            scrollStateHolder.index = state
        }
    }

}
