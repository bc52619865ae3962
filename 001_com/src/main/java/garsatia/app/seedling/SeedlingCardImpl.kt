/*
 * Wraps one seedling card engine (SeedCardEngine) for a host and connects host lifecycle calls,
 * incoming UI data and rendering. Construction derives the card keys and may open a UI data
 * channel whose callback feeds receiveUIData. Unless the mode is LIFECYCLE, it also creates the
 * engine, whose load events come back through engineCardLoadCallback to the client callback stored
 * by load(bundle, callback). Incoming data is stored in uiData and then either parsed by the
 * engine or passed to an optional UIDataInterceptor before being re-rendered through obtainView.
 * Lifecycle methods send repacked CardActions through the lazily created CardManagerProxy. release
 * and releaseView destroy the engine and clear context, callback and data, so the guarded render
 * paths stop early afterwards.
 */
package garsatia.app.seedling

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import action.ActionIdGenerator

import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.ums.card.middle.utils.JsonUtils
import com.garsatia.fundation.internal.track.TrackEventManager

import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.oplus.pantanal.log.common.LogSink.LogSinkUtils

import org.json.JSONException

import garsatia.app.IGarsatiaService
import garsatia.app.OnLoadCallback
import garsatia.app.SeedlingCard
import garsatia.app.createTimeOutLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.Mode
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.getLoadEvent
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getObserveParamsJSONObject
import garsatia.decision.IServiceDecision
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.CardManagerProxy
import garsatia.internal.datachannel.DataChannelScope
import garsatia.internal.datachannel.ServiceManagerProxy

import util.CardKeyUtil
import util.TraceUtil

/**
 * The init block runs side effects as soon as an instance is built: it may open a UI data channel
 * and may create the engine. randomKey is used only to build cardTag.
 */
internal class SeedlingCardImpl @Throws(JSONException::class) constructor(
    private val serviceManagerProxy: ServiceManagerProxy,
    private var context: Context?,
    internal val cardViewInfo: CardViewInfo,
    private val configuration: Configuration, randomKey: String,
    private val serviceDecision: IServiceDecision?,
) : IGarsatiaService, SeedlingCard {

    /**
     * Written on every receiveUIData call and read only by the onShow and onHide logs; 0 means no
     * data has arrived yet.
     */
    private var lastReceiveUIDataTime: Long = 0
    /**
     * Set by onSuccess and onPartSuccess, cleared by onError and releaseView, and returned by
     * getView. handleDataWasNotIntercepted also treats a non-null view as one condition for
     * stopping a refresh.
     */
    private var cardView: View? = null
    /**
     * Null until load(bundle, callback) runs and again after releaseView. Besides receiving engine
     * events, a non-null value is read as "the card has been loaded" by the data handlers and by
     * load's data choice.
     */
    @Volatile
    private var loadCallback: OnLoadCallback? = null
    /**
     * Becomes true only in releaseView. The checks on it elsewhere only log, so it blocks nothing
     * by itself; the nulled context and engine are what stop later work.
     */
    private val released: AtomicBoolean = AtomicBoolean(false)
    internal val uniqueCardKey: String = cardViewInfo.generateUniqueCardKey()
    internal val cardTag: String = CardKeyUtil.buildCardKey(uniqueCardKey, cardViewInfo.serviceId, randomKey)
    /**
     * Null in LIFECYCLE mode and after releaseView, so every use goes through a null-safe call or
     * a check.
     */
    internal var seedlingEngine: SeedCardEngine? = null
    /**
     * Starts from cardViewInfo, is set to true by onDragStart and is never set back to false here.
     * release reads it to choose between stopping observation and destroying the channel.
     */
    private var isDragging = cardViewInfo.isDragging
    /**
     * release asks the host's blur handler to remove this view when both are present, then clears
     * it.
     */
    internal var blurView: View? = null
    /**
     * Created only when the host supplied a cardBlurHandler at construction time, and handed to
     * the engine.
     */
    private var blurHandler: SeedlingBlurHandler? = null

    /**
     * Seeded from the options' lastShouldShow and recomputed only by milestone data. Non-milestone
     * updates reuse the last value.
     */
    private var shouldShowInEntrance: Boolean = false
    /**
     * Volatile because it is set by the host and read on whichever thread delivers UI data.
     */
    @Volatile
    private var uiDataInterceptor: UIDataInterceptor? = null
    /**
     * Latest UI data. It is written by receiveUIData and load, read by the render paths and
     * cleared by releaseView.
     */
    @Volatile
    private var uiData: GarsatiaUIData? = null

    /**
     * Listener handed to the engine. Each event is sent to the loadCallback that is current when
     * the event fires, so events that arrive before load, or after release, only update local
     * state and logs.
     */
    private val engineCardLoadCallback = object : EngineCardLoadCallback {

        override fun onSuccess(view: View) {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag engineCardLoadCallback: clientCallback:${loadCallback} onSuccess $view"
            )
            // Stored before the client is notified, so getView called from inside the client
            // callback already returns the new view.
            cardView = view
            cardViewInfo.getLoadEvent().loadSuccess()
            // Tags the view with the card key so the host can map a rendered view back to this
            // card; onFirstFrame applies the same tag.
            view.setTag(CARD_KEY_VIEW_TAG, uniqueCardKey)
            loadCallback?.onSuccess(view)
        }

        override fun onError(i: Int, message: String) {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag engineCardLoadCallback error: $uniqueCardKey, code: $i, msg: $message"
            )
            // The failure report needs a context, so after releaseView the error is only forwarded
            // to the client and not reported.
            context?.let { cardViewInfo.getLoadEvent().reportFailed(it, message) }
            cardView = null
            loadCallback?.onError(i, message)
        }

        override fun onPreview(view: View) {
            LogSinkUtils.logWithTag(TAG, "$cardTag engineCardLoadCallback: onPreview")
        }

        override fun onFirstFrame(view: View?) {
            LogSinkUtils.logWithTag(
                TAG, "$cardTag engineCardLoadCallback,onFirstFrame view= $view"
            )
            view?.setTag(CARD_KEY_VIEW_TAG, uniqueCardKey)
            loadCallback?.onFirstFrame(view)
        }

        // A partial load keeps the view as cardView but reports it to the client as error 2008.
        // The client can still obtain the view through getView.
        override fun onPartSuccess(view: View) {
            LogSinkUtils.logWithTag(TAG, "$cardTag engineCardLoadCallback onPartSuccess,code: 2008, view:$view")
            cardView = view
            val callback = loadCallback
            if (callback != null) {
                callback.onError(2008, "seedling card load onPartSuccess,u can still get view.")
            } else {
                LogSinkUtils.logWithThrowable(
                    TAG,
                    "$cardTag engineCardLoadCallback,onPartSuccess clientCallBack is null."
                )
            }
        }
    }

    /**
     * Evaluated once on first use. In RENDER mode or for local cards it yields null, so every
     * getCardManager()?. call becomes a no-op: no data channel is opened and no lifecycle actions
     * are sent.
     */
    private val cardManagerLazy = lazy {
        if (configuration.mode == Mode.RENDER || cardViewInfo.isLocalCard) {
            LogSinkUtils.error(
                TAG,
                "$cardTag,CardManagerProxy return null,isRenderMode=${configuration.mode == Mode.RENDER},isLocalCard=${cardViewInfo.isLocalCard}",
            )
            null
        } else {
            CardManagerProxy(serviceManagerProxy)
        }
    }

    /**
     * Evaluated on first access. If the context is null at that moment, the lazy keeps null for
     * the rest of this instance's life.
     */
    private val localCardPrefsLazy = lazy {
        getContext()?.getSharedPreferences("LocalCardUIData", Context.MODE_PRIVATE)
    }

    internal fun getCardManager(): CardManagerProxy? {
        return cardManagerLazy.value
    }

    /**
     * Runs in this order: entrance visibility seed, load-step record, data channel, then engine
     * creation.
     */
    init {
        // Any other options type, or a missing serviceInfo, leaves the flag false.
        shouldShowInEntrance = (cardViewInfo.serviceInfo?.seedlingCardOptions as? NewSeedlingCardOptions)
            ?.let { return@let it.lastShouldShow } ?: false
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,init SeedlingCardImpl,configuration is $configuration",
        )
        cardViewInfo.getLoadEvent().addStep(100, 30, false)
        if (!isDragging) {
            // The channel callback hands each data item to receiveUIData and always answers true.
            getCardManager()?.createUIDataChannel(
                { data ->
                    receiveUIData(data)
                    true
                },
                cardViewInfo,
                cardViewInfo.getObserveParamsJSONObject(cardTag),
                serviceManagerProxy,
                cardTag,
                true,
            )
        } else {
            // 拖拽中已有数据通道，不需要再创建
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,init SeedlingCardImpl,isDragging = $isDragging,no need to createUIDataChannel"
            )
        }
        // In LIFECYCLE mode no engine exists, so getSeedling returns null, the getters fall back
        // to their defaults, and only the card-manager actions have any effect.
        if (configuration.mode != Mode.LIFECYCLE) {
            LogSinkUtils.logWithTagStatic(
                TAG,
                "$cardTag,initCardBlurHandler begin,blurHandler = ${cardViewInfo.cardBlurHandler}"
            )
            if (cardViewInfo.cardBlurHandler != null) {
                blurHandler = SeedlingBlurHandler(this)
            }
            // The engine receives this card, the load listener and the optional blur handler. It
            // reports back only through engineCardLoadCallback and the calls made on this class.
            seedlingEngine = SeedCardEngine(
                cardViewInfo,
                engineCardLoadCallback,
                this,
                blurHandler,
                cardTag,
                serviceDecision,
            )
        } else {
            LogSinkUtils.error(
                TAG,
                "$cardTag,init SeedlingCardImpl,configuration.mode is ${configuration.mode},no need to create seedling engine!"
            )
        }
    }

    /**
     * Like the other seedling delegates below, this silently does nothing except log when the
     * engine or its seedling is missing.
     */
    override fun setMaxHeight(max: Int) {
        getSeedling("setMaxHeight")?.setMaxHeight(max)

    }

    override fun setMaxWidth(max: Int) {
        getSeedling("setMaxWidth")?.setMaxWidth(max)

    }

    override fun setMaxHeight(view: View, max: Int) {
        getSeedling("setMaxHeightWithView")?.setMaxHeight(view, max)

    }

    override fun setMaxWidth(view: View, max: Int) {
        getSeedling("setMaxWidthWithView")?.setMaxWidth(view, max)

    }

    /**
     * Resolves the timeout, wraps the client callback in a timeout wrapper, starts its countdown
     * and delegates with an empty Bundle, so the data comes from uiData or the manager cache.
     */
    override fun load(callback: OnLoadCallback) {
        LogSinkUtils.logWithTagStatic(
            TAG, "$cardTag, begin to load card: config = $configuration"
        )
        //-1表示不传值，此时取默认值
        val timeOut = if (cardViewInfo.loadCardTimeOut != -1L) {
            // Example: with loadCardTimeOut = -1 and configuration.loadTimeout = 3000, the wrapper
            // is created with 3000; any other card value wins over the configuration.
            cardViewInfo.loadCardTimeOut
        } else {
            configuration.loadTimeout
        }
        val timeOutLoadCallback = createTimeOutLoadCallback(uniqueCardKey, timeOut, callback)
        timeOutLoadCallback.startLoadCountDown()
        // Only logged: the countdown has already started and the load continues even after
        // release.
        if (released.get()) {
            LogSinkUtils.logWithThrowable(
                TAG, "$cardTag, begin to load but card is release",
            )
        }
        cardViewInfo.getLoadEvent().recordError(10)
        load(Bundle(), timeOutLoadCallback)
    }

    /**
     * Initialises the client, chooses the UI data, stores the callback and asks the engine for a
     * view. Rendering is skipped without a context or an engine.
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        LogSinkUtils.logWithTag(
            TAG,
            " $cardTag, begin to load view,cardViewInfo = $cardViewInfo\uff0c bundle:",
            bundle.toString()
        )
        cardViewInfo.getLoadEvent().recordError(11)
        val context = getContext()
        if (context != null) {
            cardViewInfo.getLoadEvent().addStep(400, 20, false)
            // Runs on every load that has a context, with the entrance, interceptor, engine type
            // and configuration of this card.
            SeedlingCardClient.init(
                context,
                cardViewInfo.entrance,
                configuration.launcherInterceptor,
                configuration.seedingConfiguration?.engineType,
                configuration,
            )
        } else {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag, begin to load view, context is null",
            )
        }

        // 已有UI数据且未设置回调时直接使用，否则从bundle中解析或取缓存数据
        val finalData: GarsatiaUIData?
        if (uiData == null || loadCallback != null) {
            val dataFromBundle = bundle.getString("key_ui_data")
            if (dataFromBundle != null) {
                finalData =
                    JsonUtils.jsonToBeanOrNull(GarsatiaUIData::class.java, dataFromBundle) ?: getUIData()
            } else {
                finalData = getUIData()
            }
        } else {
            finalData = uiData
        }

        // Assigned only after the data choice above, because that choice reads loadCallback to
        // tell a first load from a reload.
        loadCallback = callback

        // An empty string is ignored, so the previous initData is kept.
        bundle.getString("key_seedling_init_data")?.let {
            if (it.isNotEmpty()) {
                cardViewInfo.initData = it
            }
        }

        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,renderEngineView,obtainView: $uniqueCardKey," +
                    " cardEngine: $seedlingEngine, data is null : ${finalData == null}"
        )
        // Overwrites uiData even when finalData is null, i.e. when no bundle data, no stored data
        // and no cache entry exist.
        uiData = finalData
        // After releaseView the context is null; the callback has already been stored, but this
        // path does not render or notify it.
        if (getContext() == null) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,onInterceptUIDataAndRenderView return, context is null.",
            )
            return
        }
        if (seedlingEngine == null) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,onInterceptUIDataAndRenderView,renderEngineView failed,seedlingEngine is null!",
            )
            return
        }
        // Raw bytes handed to the engine; they may be null, and obtainView is still called with
        // null.
        var tempData = uiData?.data
        // 数据为空时，本地卡片使用sp中缓存的UI数据
        if (tempData == null && cardViewInfo.isLocalCard && cardViewInfo.serviceId == LOCAL_UI_DATA_KEY) {
            // dataString is null only when the preferences are unavailable; a missing entry
            // returns the given default instead.
            val dataString = localCardPrefsLazy.value?.getString(LOCAL_UI_DATA_KEY, "")
            if (dataString != null) {
                tempData = dataString.toByteArray(Charsets.UTF_8)
            }
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,renderEngineView,isNeedUseLocalUIData == true",
                dataString ?: ""
            )
        }
        seedlingEngine?.obtainView(tempData, getContext()!!)
    }

    /**
     * Reads the seed on every call, so each lifecycle action is tagged with the seed current at
     * that moment.
     */
    private fun getCardTagWithSk(): String {
        val sk = CardKeyUtil.getCardKeySeed()
        return "${cardTag}_sk=$sk"
    }

    /**
     * Logs if the card is released but still returns the field, which releaseView has already set
     * to null.
     */
    private fun getContext(): Context? {
        if (released.get()) {
            LogSinkUtils.error(
                TAG,
                "$cardTag,this card is release",
            )
        }
        return context
    }

    // 交给拦截器判断是否拦截该UI数据
    internal fun handleReceiveUIData(data: GarsatiaUIData) {
        val needIntercept = uiDataInterceptor?.onReceiveUIData(data) ?: false
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,handleReceiveUIData: $uniqueCardKey, needIntercept: $needIntercept, " +
                    "allowReceiveUIDataBackground=${cardViewInfo.allowReceiveUIDataBackground} panta seedlingUIData:${data.seedlingUIData}"
        )
        if (needIntercept) {
            handleDataWasIntercepted(data)
        } else {
            handleDataWasNotIntercepted()
        }
    }

    /**
     * The interceptor has taken the data, so nothing is re-rendered here. Only a read permission
     * for the first content URI in the data is taken, and the engine decides whether to report
     * success.
     */
    private fun handleDataWasIntercepted(data: GarsatiaUIData) {
        LogSinkUtils.logWithTagStatic(
            TAG,
            "$cardTag,handleDataWasIntercepted,engine = $seedlingEngine,data=$uiData",
        )
        // Records a different result code from the render paths, which record 2.
        cardViewInfo.getLoadEvent().recordResult(5)
        val context = getContext()
        val dataString = String(data.data, Charsets.UTF_8)
        // May be null when there is no user context; the URI is then used unchanged.
        val userId = serviceManagerProxy.contextProxy.userContext?.getUserId()
        takeUriPermissionIfNeed(context, dataString, userId, uniqueCardKey)
        seedlingEngine?.let {
            LogSinkUtils.logWithTag(
                ENGINE_TAG,
                "${it.cardUniqueKey},notifyCardDataWasIntercepted,isWaitingCardData=${it.isWaitingCardData}"
            )
            // Lets the engine decide whether to report success now, based on its own
            // isWaitingCardData state.
            it.checkShouldNotifySuccess()
        }
    }

    /**
     * Scans the data text for a content URI, adjusts it for the user and tries to take a
     * persistable read grant. The outcome is only logged.
     */
    private fun takeUriPermissionIfNeed(context: Context?, data: String, userId: Int?, suffixMsg: String) {
        if (context == null) {
            LogSinkUtils.logWithThrowable(
                URI_TAG,
                "takeUriPermissionIfNeed error, because context is null, $suffixMsg"
            )
            return
        }
        if (!data.contains("content:")) {
            LogSinkUtils.logWithTag(
                URI_TAG,
                "takeUriPermissionIfNeed not need, because data does not contain content:, just ignore $suffixMsg"
            )
            return
        }
        // 截取数据中第一个content uri
        val src = ("content:" + data.substringAfter("content:", data))
            .substringBefore("\"")
            .replace("\\", "")
            .trim()
        val originUri = Uri.parse(src)
        val targetUri = if (userId != null) maybeAddUserId(userId, originUri) else originUri
        val isSucceed = takePersistableUserUriPermission(context, targetUri)
        LogSinkUtils.logWithTag(
            URI_TAG,
            "takeUriPermissionIfNeed need $suffixMsg, isSucceed:$isSucceed, targetUri:$targetUri, src:$src"
        )
    }

    private fun maybeAddUserId(userId: Int, originUri: Uri): Uri {
        // -2 表示当前用户，无需在uri中携带userId
        val resultUri = if (userId != -2 && "content" == originUri.scheme && TextUtils.isEmpty(originUri.userInfo)) {
            LogSinkUtils.logWithTag(URI_TAG, "maybeAddUserId uri change, add userId:$userId")
            originUri.buildUpon().encodedAuthority("$userId@${originUri.encodedAuthority}").build()
        } else {
            LogSinkUtils.logWithTag(URI_TAG, "maybeAddUserId uri not change, use originUri")
            originUri
        }
        LogSinkUtils.logWithTag(
            URI_TAG,
            "maybeAddUserId userId:$userId, resultUri:$resultUri, originUri:$originUri"
        )
        return resultUri
    }

    /**
     * Exceptions thrown by the resolver are caught, logged and turned into false. The caller only
     * logs the result, so a failed grant does not stop the data flow.
     */
    private fun takePersistableUserUriPermission(context: Context, targetUri: Uri): Boolean {
        return runCatching {
            // 1 = FLAG_GRANT_READ_URI_PERMISSION
            context.contentResolver.takePersistableUriPermission(targetUri, 1)
            LogSinkUtils.logWithTag(URI_TAG, "takePersistableUserUriPermission success, targetUri:$targetUri")
            true
        }.onFailure {
            LogSinkUtils.logWithThrowable(
                URI_TAG,
                "takePersistableUserUriPermission error, targetUri:$targetUri, errorMsg:${it.message}"
            )
        }.getOrDefault(false)
    }

    /**
     * Re-renders with the stored uiData, not with the data just received. It skips the render only
     * when a view already exists, the SDK asks to interrupt card creation and waitCardDataTimeOut
     * is positive.
     */
    private fun handleDataWasNotIntercepted() {
        LogSinkUtils.logWithTagStatic(
            TAG,
            "$cardTag,handleDataWasNotIntercepted begin",
        )
        if (getContext() == null) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,onInterceptUIDataAndRenderView,handleDataWasNotIntercepted, context is null",
            )
            return
        }

        cardViewInfo.getLoadEvent().recordResult(2)
        if (cardView == null) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,checkShouldStopRefreshingCard return false,because last engineView is null.",
            )
        } else if (!SeedlingSdk.shouldInterruptCreatingCard()) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,checkShouldStopRefreshingCard return false,because shouldInterruptCreatingCard return false.",
            )
        } else {
            // All three conditions hold here. A zero or negative wait time falls through to a
            // normal re-render.
            if (cardViewInfo.waitCardDataTimeOut > 0) {
                //终止继续刷新卡片
                LogSinkUtils.logWithTag(
                    TAG,
                    "$cardTag,handleDataWasNotIntercepted: $uniqueCardKey" +
                            ",not intercept data,but need stop card data refreshing."
                )
                return
            } else {
                LogSinkUtils.error(
                    TAG,
                    "$cardTag,checkShouldStopRefreshingCard return false,not set waitCardDataTimeOut,curVal = ${cardViewInfo.waitCardDataTimeOut}.",
                )
            }
        }
        // A null callback means the card has not been loaded or was released. The data stays in
        // uiData and a later load renders it.
        if (loadCallback != null) {
            val result = seedlingEngine?.obtainView(
                uiData?.data, this@SeedlingCardImpl.getContext()!!
            )
            // Null when the engine is missing or obtainView itself returns null.
            if (result == null) {
                LogSinkUtils.logWithTag(
                    TAG,
                    "$cardTag,,handleDataWasNotIntercepted: $uniqueCardKey" +
                            ",not intercept data,but engine is null,do nothing.",
                )
            }
        } else {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,onInterceptUIDataAndRenderView: $uniqueCardKey, clientCallback is null return,because card not load, cardUIData: $uiData"
            )
        }
    }

    /**
     * Same render steps as handleDataWasNotIntercepted, without the stop-refreshing check.
     */
    private fun handleDataWithNoInterceptor() {
        if (getContext() == null) {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag,handleDataWithNoInterceptor, context is null",
            )
            return
        }
        LogSinkUtils.logWithTagStatic(
            TAG,
            "$cardTag, handleDataWithNoInterceptor: $uniqueCardKey, data = ${uiData?.data}.",
        )
        cardViewInfo.getLoadEvent().recordResult(2)
        if (loadCallback != null) {
            val engineView = seedlingEngine?.obtainView(
                uiData?.data, getContext()!!
            )
            // engineView is null when there is no engine or obtainView returns null.
            if (engineView == null) {
                LogSinkUtils.logWithThrowable(
                    TAG,
                    "$cardTag,handleDataWithNoInterceptor, context is null",
                )
            }
        } else {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,onInterceptUIDataAndRenderView: $uniqueCardKey, clientCallback is null return,because card not load, cardUIData: $uiData"
            )
        }
    }

    // 没有拦截器时直接渲染，否则交给拦截器处理
    internal fun onInterceptUIDataAndRenderView(data: GarsatiaUIData) {
        cardViewInfo.getLoadEvent().recordResult(1)
        // The volatile field is read once so the null check and the later handling see the same
        // value.
        val needInterceptUIData = uiDataInterceptor
        if (needInterceptUIData == null) {
            handleDataWithNoInterceptor()
            return
        }
        val seedlingUIData = data.seedlingUIData
        if (seedlingUIData != null) {
            LogSinkUtils.logWithTagStatic(
                TAG,
                "$cardTag" + " debugSeedlingUiData, panta seedlingUIData:" + seedlingUIData + ", " +
                            "$uniqueCardKey" + " onInterceptUIDataAndRenderView"
            )
        } else {
            LogSinkUtils.error(
                TAG, "$cardTag" + ",debugSeedlingUiData,panta seedlingUIData is null " +
                        "$uniqueCardKey",
            )
        }
        // When background receipt is allowed, the data is handled on the calling thread. Otherwise
        // it is posted to the main thread, and the trace section then measures only the posting,
        // not the handling.
        val allowReceiveJobForNow = cardViewInfo.allowReceiveUIDataBackground
        TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.handleReceiveUIData#$allowReceiveJobForNow $uniqueCardKey")
        if (allowReceiveJobForNow) {
            handleReceiveUIData(data)
        } else {
            // 利用协程在主线程处理数据
            DataChannelScope.launch(Dispatchers.Main) {
                handleReceiveUIData(data)
            }
        }
        TraceUtil.endSection()
    }

    /**
     * Normalises and stores each incoming data item and then routes it. The steps run in this
     * order: stats and timestamp, remind-level cap, entrance visibility, storing in uiData,
     * optional local persistence, then engine parsing or direct render.
     */
    internal fun receiveUIData(n: GarsatiaUIData) {
        cardViewInfo.getLoadEvent().recordUiDateInfo(n.data.size)
        lastReceiveUIDataTime = System.currentTimeMillis()

        val remindUIData = n.seedlingUIData
        if (remindUIData == null) {
            LogSinkUtils.logWithTag(
                TAG, "$cardTag,handleStrongRemindLevel seedlingUIData is null"
            )
        } else if (cardViewInfo.serviceInfo?.seedlingType == 1) {
            val remindLevel = remindUIData.remindLevel
            val isSupportStrongRemind = cardViewInfo.serviceInfo?.let { it.cloudRemindSwitch == 2 }
            LogSinkUtils.logWithTagStatic(
                TAG,
                "$cardTag, remindLevel = $remindLevel,isSupportStrongRemind = $isSupportStrongRemind"
            )
            if (remindLevel != 0 && isSupportStrongRemind == false) {
                remindUIData.remindLevel = 0
                n.seedlingUIData = remindUIData
            }
        } else {
            LogSinkUtils.log(TAG, "$cardTag,seedlingType is not live")
        }

        // Only logged; data received after release is still processed.
        if (released.get()) {
            LogSinkUtils.logWithThrowable(
                TAG, "$cardTag, begin to receiveUIData but card is release",
            )
        }
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag, begin to receiveUIData tag = $uniqueCardKey,cardUniqueKey = ${n.cardUniqueKey},dataGarsatia = $n",

            )
        //调整shouldShowInEntrance字段
        val seedlingUIData = n.seedlingUIData
        // Example: milestone data whose importance makes shouldShowInEntrance true, on entrance
        // type 8 with requestHideStatusBar true, yields false. That false is cached and also
        // applied to later non-milestone data.
        if (seedlingUIData != null) {
            val showInEntrance = if (seedlingUIData.isMilestone) {
                val entrance = cardViewInfo.entrance
                var tempShouldShowInEntrance =
                    entrance.shouldShowInEntrance(seedlingUIData.importance)
                if (entrance.entranceType == 8) {
                    //航显hideStatusBar字段处理
                    tempShouldShowInEntrance =
                        tempShouldShowInEntrance && (!seedlingUIData.requestHideStatusBar)
                }
                shouldShowInEntrance = tempShouldShowInEntrance
                tempShouldShowInEntrance
            } else {
                shouldShowInEntrance
            }
            // Replaces seedlingUIData with a copy carrying the visibility result, so the stored
            // data and the rendered data agree.
            n.seedlingUIData = seedlingUIData.copy(shouldShowInEntrance = showInEntrance)
        }
        // Stored before routing, because the render paths read uiData rather than their argument.
        uiData = n
        // 本地UI数据持久化缓存，当前只针对服务ID 536871060
        if (cardViewInfo.serviceId == "536871060"
            && cardViewInfo.entrance == Entrance.LAUNCHER
            && getContext() != null
        ) {
            val dataString = String(n.data, Charset.defaultCharset())
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,start save uiData to sp file",
                dataString
            )
            localCardPrefsLazy.value?.edit()?.putString(LOCAL_UI_DATA_KEY, dataString)?.apply()
        }
        // AOD, headset and watch entrances have the engine parse the text once its seedling has
        // finished loading; SeedlingParseCallback receives the result. All other entrances render
        // directly.
        if (cardViewInfo.entrance.isAODorHeadset || cardViewInfo.entrance.isWatch) {
            val parseDataByEngineCallback = SeedlingParseCallback(n, this)
            val dataString = String(n.data, Charsets.UTF_8)
            // The elvis branch runs when there is no engine or when runOnSeedlingLoadFinished
            // returns null.
            seedlingEngine?.runOnSeedlingLoadFinished {
                parseDataByEngine(dataString, parseDataByEngineCallback)
            }
                ?: LogSinkUtils.logWithTag(
                    TAG,
                    "$cardTag,start parseDataByEngine but engine is null"
                )
        } else {
            onInterceptUIDataAndRenderView(n)
        }

    }

    /**
     * Prefers the live seedling's value and falls back to cardViewInfo when there is no engine or
     * seedling.
     */
    override val serviceId: String
        get() = getSeedling("getServiceId")?.serviceId ?: cardViewInfo.serviceId
    override val timestamp: Long
        get() {
            return getSeedling("getTimestamp")?.timestamp
                ?: cardViewInfo.timestamp
        }

    /**
     * Always null for this card type.
     */
    override fun getCustomConfig(key: String): Any? {
        return null
    }

    /**
     * Calls the seedling directly, so a missing engine yields null without getSeedling's log.
     */
    override fun getViewProperty(view: View, key: String): Any? {
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,getViewProperty,view = $view, key = $key"
        )
        return seedlingEngine?.seedling?.getViewProperty(view, key)
    }

    /**
     * Sends a size-change action whose template size is encoded as old&new; for example, sizes 2
     * and 4 give "2&4".
     */
    override fun notifySizeChange(oldSize: Int, newSize: Int) {
        // 卡片大小发生变化，分发事件
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTagWithSk,notifySizeChange, [oldSize, newSize]:[$oldSize, $newSize],cardTag:$uniqueCardKey,"
        )
        val templateSize = "${oldSize}&${newSize}"
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_SIZE_CHANGE, templateSize), cardViewInfo,
            cardTagWithSk,
        )
    }

    /**
     * With no replacement requested, a fresh channel is created with the same receiveUIData
     * callback as init. Otherwise the existing channel is replaced with a callback that answers
     * false. isDragging is not reset, and the method always returns false.
     */
    @Throws(JSONException::class)
    override fun onDragEnd(needReplaceCardUIDataChannel: Boolean): Boolean {
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,onDragEnd callReplaceUIDataChannel() " + "$uniqueCardKey, needReplaceChannel =" + "$needReplaceCardUIDataChannel"
        )
        cardViewInfo.getLoadEvent()
            .addStep(800, 20, false)
        if (!needReplaceCardUIDataChannel) {
            getCardManager()?.createUIDataChannel(
                updateCardData@{ data ->
                    receiveUIData(data)
                    true
                },
                cardViewInfo,
                cardViewInfo.getObserveParamsJSONObject(cardTag),
                cardUniqueKey = cardTag,
                reportAnswerCard = true,
            )
        } else {
            getCardManager()?.replaceUIDataChannel(
                checkIsLiveChangingBC@{
                    false
                },
                cardViewInfo,
                cardViewInfo.getObserveParamsJSONObject(cardTag),
                cardTag,
                true
            )
        }
        return false

    }

    /**
     * Only sets the flag, so a later release stops observing the channel instead of destroying it.
     */
    override fun onDragStart() {
        LogSinkUtils.logWithTag(TAG, "$cardTag,onDragStart: $uniqueCardKey")
        isDragging = true
    }

    /**
     * Sends CREATE and then UPDATE_DATA. Each goes through packCardAction, so each carries its own
     * generated action id.
     */
    override fun onCreate() {
        val cardTagWithSk = getCardTagWithSk()
        // Read only for the log line below.
        val uTraceCodeContext = cardViewInfo.getUTraceCodeContext("SecondTermTraceContext")
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTagWithSk,launch onCreate & onUpdateData,cardTag:" + uniqueCardKey + " onCreate ctx:" + uTraceCodeContext,
        )
        cardViewInfo.getLoadEvent().recordStatus(300)
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_CREATE, ""), cardViewInfo,
            cardTagWithSk,
        )
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_UPDATE_DATA, ""), cardViewInfo,
            cardTagWithSk,
        )
    }

    /**
     * Records the status and sends DESTROY. Engine and channel teardown are left to release.
     */
    override fun onDestroy() {
        cardViewInfo.getLoadEvent().recordStatus(1000)
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTagWithSk, launch onDestroy,cardTag:$uniqueCardKey",
        )
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_DESTROY, ""), cardViewInfo,
            cardTagWithSk,
        )
    }

    override fun onHide() {
        cardViewInfo.getLoadEvent().recordStatus(700)
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTagWithSk, launch onHide, engine=$seedlingEngine cardTag:"
                    + uniqueCardKey + " lastReceiveUIDataTime:$lastReceiveUIDataTime" + " cardViewInfo = $cardViewInfo",
        )
        // The tag with the seed is captured now, so the deferred action uses the seed read at the
        // onHide call.
        val doAction = SeedlingCardImplOnHideDoAction1(cardTagWithSk, this)
        // Hide is deferred until the engine has loaded. With no engine, nothing is dispatched.
        seedlingEngine?.runOnSeedlingLoadFinished(SeedlingCardImplOnHide1 { doAction() })
    }

    /**
     * Stores the host JSON as the card's initData before sending HOST_CHANGE; a later load bundle
     * with non-empty init data can overwrite it.
     */
    override fun onHostChange(jsonString: String) {
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "${cardTagWithSk}, onHostChange,cardTag:$uniqueCardKey,jsonString = ${jsonString.length}",
        )
        cardViewInfo.initData = jsonString
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_HOST_CHANGE, ""), cardViewInfo,
            cardTagWithSk,
        )
    }

    /**
     * Records status 600 and defers the show action in the same way onHide does.
     */
    override fun onShow() {
        cardViewInfo.getLoadEvent().recordStatus(600)
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTagWithSk, launch onShow, engine=$seedlingEngine cardTag:" + uniqueCardKey + " lastReceiveUIDataTime:$lastReceiveUIDataTime" + " cardViewInfo = $cardViewInfo",
        )
        // As in onHide, the seed is captured when onShow is called.
        val doAction = SeedlingCardImplOnShowDoAction1(cardTagWithSk, this)
        // Show waits for the engine the same way `onHide` does.
        seedlingEngine?.runOnSeedlingLoadFinished(SeedlingCardImplOnShow1 { doAction() })

    }

    /**
     * Records the status and sends SUBSCRIBED through the card manager.
     */
    override fun onSubscribe() {
        val cardTagWithSk = getCardTagWithSk()
        cardViewInfo.getLoadEvent().recordStatus(200)
        LogSinkUtils.logWithTag(
            TAG,
            "${cardTagWithSk}, launch onSubscribe,cardTag:$uniqueCardKey",
        )
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_SUBSCRIBED, ""), cardViewInfo,
            cardTagWithSk,
        )
    }

    /**
     * No effect without a seedling; getSeedling logs which one is missing.
     */
    override fun onTrimMemory(level: Int) {
        val seedling = getSeedling("onTrimMemory")
        seedling?.onTrimMemory(level)
    }

    /**
     * Records the status and sends UNSUBSCRIBED; the data channel stays open until release.
     */
    override fun onUnsubscribe() {
        cardViewInfo.getLoadEvent().recordStatus(900)
        val cardTagWithSk = getCardTagWithSk()
        LogSinkUtils.logWithTag(
            TAG,
            "${cardTagWithSk}, launch onUnsubscribe,cardTag:$uniqueCardKey",
        )
        getCardManager()?.requestCardAction(
            packCardAction(CardAction.ACTION_UNSUBSCRIBED, ""), cardViewInfo,
            cardTagWithSk,
        )
    }

    /**
     * Also used by receiveUIData for the AOD, headset and watch entrances, through
     * runOnSeedlingLoadFinished.
     */
    override fun parseDataByEngine(data: String, callback: ParseDataByEngineCallback) {
        val seedling = getSeedling("parseDataByEngine")
        seedling?.parseDataByEngine(data, callback)
    }

    /**
     * Returns false when there is no seedling to handle the click.
     */
    override fun performCardClickAction(kv: Map<String, Any>?): Boolean {
        val seedling = getSeedling("performCardClickAction")
        return seedling?.performCardClickAction(kv) ?: false
    }

    /**
     * Always returns false, without consulting the seedling.
     */
    override fun performMenuItemClickAction(
        action: String,
        kv: Map<String, Any>?,
    ): Boolean {
        return false
    }

    /**
     * Runs in this order: blur-view teardown, releaseView (engine, context, callback and data are
     * cleared), data channel teardown, and removal of the tracked load event.
     */
    override fun release() {
        cardViewInfo.getLoadEvent().recordEnd(1)
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag, begin to release: $uniqueCardKey",
        )
        // Blur teardown needs both the host's handler and a recorded blur view; otherwise it is
        // skipped with a log.
        if (cardViewInfo.cardBlurHandler == null) {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag, notifyHostDestroyBlurView just return because host not set cardBlurHandler.",
            )
        } else if (blurView == null) {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag, notifyHostDestroyBlurView just return because targetView is null.",
            )
        } else {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag, notifyHostDestroyBlurView  begin,blurView = ${blurView}.",
            )
            //销毁blurView
            cardViewInfo.cardBlurHandler?.onRequestBlur(blurView!!, false, mutableMapOf())
            // Both references are cleared so that no further blur requests reach the host for this
            // card.
            blurView = null
            cardViewInfo.cardBlurHandler = null
        }
        releaseView()
        // 取消UI数据通道
        cardViewInfo.getLoadEvent().addStep(1100, 30, false)
        // A dragging card stops observing the channel instead of destroying it. This matches init,
        // which does not create a channel while dragging.
        if (isDragging) {
            getCardManager()?.stopObserveUIDataChannel(
                onDestroy@{
                    if (released.get()) {
                        LogSinkUtils.logWithThrowable(
                            TAG, "$cardTag,receive data but card is release",
                        )
                    }
                    true
                },
                cardViewInfo,
                cardTag
            )
                ?: LogSinkUtils.error(
                    TAG,
                    "$cardTag, begin to destroyUIDataChannel,isDragging = $isDragging,cardManager is null,",
                )
        } else {
            // The destroy callback always answers false. The elvis log runs when there is no card
            // manager or when the destroy call returns null.
            getCardManager()?.destroyUIDataChannel(
                onDestroy@{
                    false
                },
                cardViewInfo,
                cardTag
            ) ?: LogSinkUtils.error(
                TAG,
                "$cardTag, begin to destroyUIDataChannel,isDragging = $isDragging,cardManager is null,",
            )
        }
        // Removes this card's load-tracking entry, keyed by type, card id and host id.
        TrackEventManager.getInstance().removeCardLoadEvent(
            cardViewInfo.type,
            cardViewInfo.cardId,
            cardViewInfo.hostId
        )

    }

    /**
     * Can be called by the host on its own or from release. A second call finds no engine and only
     * logs, then clears the fields again.
     */
    override fun releaseView() {
        cardViewInfo.getLoadEvent().recordEnd(2)
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag, releaseView: $uniqueCardKey",
        )
        val engine = seedlingEngine
        if (engine != null) {
            // Tears down the engine in place: it is marked released, the seedling is destroyed and
            // dropped, the load flags are reset, the delayed task is removed and resources are
            // freed.
            engine.run {
                cardInfo.getLoadEvent()
                    .addStep(1100, 21, false)
                LogSinkUtils.logWithTag(
                    ENGINE_TAG,
                    "$cardUniqueKey,releaseView: seedling = ${seedling}  $cardName",
                )
                isReleased = true
                seedling?.destroy()
                seedling = null
                seedlingLoadFinished = false
                seedlingDefaultViewLoading = false
                //移除延时任务
                handler.removeCallbacks(delayNotifyTask)
                releaseResources()
            }
        } else {
            LogSinkUtils.logWithThrowable(
                TAG,
                "$cardTag, releaseView: engine is null"
            )
        }
        // Clearing these makes getContext return null and leaves engine events without a client,
        // so the render paths stop early.
        seedlingEngine = null
        uiData = null
        cardView = null
        context = null
        // Set after the context is cleared; from here on, getContext and receiveUIData log a
        // released warning.
        released.set(true)
        loadCallback = null
        uiDataInterceptor = null

    }

    override fun setAODStatus(isSwitchingToAOD: Boolean) {
        val seedling = getSeedling("setAODStatus")
        seedling?.setAODStatus(isSwitchingToAOD)

    }

    /**
     * The trace section records the requested value and whether the seedling was missing.
     */
    override fun setAllowCardRefreshable(allow: Boolean) {
        val seedling = getSeedling("setAllowCardRefreshable")
        TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.setAllowCardRefreshable#$allow $uniqueCardKey engine is null\uff1a${seedling == null}")
        seedling?.setAllowCardRefreshable(allow)
        TraceUtil.endSection()
    }

    /**
     * Calls the seedling directly, so a missing engine is neither logged nor reported.
     */
    override fun setDynamicConfiguration(view: View, configurations: Bundle) {
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,setDynamicConfiguration,view = $view,bundle=$configuration",
        )
        seedlingEngine?.seedling?.setDynamicConfiguration(view, configurations)
    }

    override fun setScreenLocked(locked: Boolean) {
        val seedling = getSeedling("setScreenLocked")
        seedling?.setScreenLocked(locked)

    }

    override fun setSecondaryScreenCapsuleDarkMode(
        darkMode: Boolean,
        systemDarkMode: Boolean,
        systemColor: Int,
    ) {
        val seedling = getSeedling("setSecondaryScreenCapsuleDarkMode")
        seedling?.setSecondaryScreenCapsuleDarkMode(darkMode, systemDarkMode, systemColor)

    }

    /**
     * Replaces any earlier interceptor. releaseView clears it, and onInterceptUIDataAndRenderView
     * reads it once per data item.
     */
    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        uiDataInterceptor = cb
    }

    /**
     * Calls the seedling directly; with no engine the listener is dropped silently.
     */
    override fun setViewStatusListener(view: View, srvStatusListener: IViewStatusListener?) {
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,setViewStatusListener,view = $view"
        )
        seedlingEngine?.seedling?.setViewStatusListener(view, srvStatusListener)
    }

    /**
     * Delegates to the seedling, with the same missing-engine logging as the other getSeedling
     * delegates.
     */
    override fun setWidgetColor(color: Int, isDarkMode: Boolean) {
        val seedling = getSeedling("setWidgetColor")
        seedling?.setWidgetColor(color, isDarkMode)
    }

    /**
     * Logs which of the two objects is missing, tagged with the calling method's name, and returns
     * null in either case.
     */
    private fun getSeedling(method: String): ISeedling? {
        val engine = seedlingEngine
        if (engine == null) {
            LogSinkUtils.error(TAG, "$cardTag,$method, engine is null")
            return null
        }
        val result = engine.seedling
        if (result == null) {
            LogSinkUtils.error(TAG, "$cardTag,$method, iSeedling is null")
            return null
        }
        return seedlingEngine?.seedling
    }

    /**
     * Builds a new CardAction from the shared constant, with a fresh ActionIdGenerator id and the
     * same flags, so the constant itself is never modified. The engine then adds report parameters
     * to the new param map.
     */
    internal fun packCardAction(cardAction: CardAction, templateSize: String): CardAction {
        val repackAction = CardAction(
            cardAction.action,
            ActionIdGenerator.generate(),
            cardAction.shouldForceFetch,
            cardAction.shouldNotify,
        )
        val originParam = cardAction.param
        if (originParam != null) {
            LogSinkUtils.logWithTag(
                TAG,
                "$cardTag,packCardAction:origin params:$originParam"
            )
            // The constant's parameters are copied only when the new action has its own param map.
            repackAction.param?.putAll(originParam)
        }
        // Example of the flags used: UPDATE_DATA and HOST_CHANGE pass ("", true, false),
        // SIZE_CHANGE passes (templateSize, true, true), and every other action passes ("", false,
        // false).
        when (cardAction) {
            CardAction.ACTION_UPDATE_DATA, CardAction.ACTION_HOST_CHANGE -> {
                seedlingEngine?.fillReportParams("", repackAction.param, true, false)
                    ?: LogSinkUtils.logWithThrowable(
                        TAG,
                        "$cardTag,engine is null,fillActionData failed.",
                    )
            }
            CardAction.ACTION_SIZE_CHANGE -> {
                seedlingEngine?.fillReportParams(
                    templateSize,
                    repackAction.param,
                    true,
                    true,
                )
                    ?: LogSinkUtils.logWithThrowable(
                        TAG,
                        "$cardTag,engine is null,fillActionData failed.",
                    )
            }
            else -> {
                seedlingEngine?.fillReportParams("", repackAction.param, false, false)
                    ?: LogSinkUtils.logWithThrowable(
                        TAG,
                        "$cardTag,engine is null,fillActionData failed.",
                    )
            }
        }
        return repackAction
    }

    /**
     * Falls back to ENGINE_TYPE_UNKNOWN when there is no engine or seedling.
     */
    override val cardEngineType: SeedlingCardEngineType
        get() = getSeedling("getCardEngineType")?.cardEngineType
            ?: SeedlingCardEngineType.ENGINE_TYPE_UNKNOWN
    override val codeContext: String?
        get() = getSeedling("getCodeContext")?.codeContext

    override fun getCardType(): CardCategory = CardCategory.SEEDLING
    /**
     * Fallback chain: the seedling's page id, then the engine's pageIdProvider, then "".
     */
    override val currentPageId: String
        get() = getSeedling("getCurrentPageId")?.currentPageId
            ?: seedlingEngine?.let { engine ->
                engine.pageIdProvider?.let {
                    it.invoke()
                }
            }
            ?: ""
    /**
     * Exposes the raw seedling, or null when there is no engine.
     */
    override fun getInnerCard(): Any? = seedlingEngine?.seedling

    /**
     * Prefers the stored data, then the manager's cache entry for this card's callback id. It
     * returns null when neither exists, including RENDER mode or local cards with no stored data.
     */
    override fun getUIData(): GarsatiaUIData? = uiData ?: getCardManager()?.let {
            it.uiDataCache[CardManagerProxy.buildCallbackId(cardViewInfo)]
        }
    /**
     * If the seedling gives no version, the engine's `engineAldeVik` is tried next, then "".
     */
    override val aldeVik: String
        get() = getSeedling("getAldeVik")?.aldeVik ?: seedlingEngine?.engineAldeVik
        ?: ""
    /**
     * Returns the view from the last successful or partial load, or null after an error or
     * release.
     */
    override fun getView(): View? = cardView

    override fun getViewBySize(size: Int): View? {
        return getSeedling("getViewBySize")?.getViewBySize(size)
    }

    override fun getViewListBySize(size: Int): List<View> {
        return getSeedling("getViewListBySize")?.getViewListBySize(size) ?: emptyList()
    }

    /**
     * Reads the seedling directly, so a missing engine gives null without a log.
     */
    override val viewScreenShot: Bitmap?
        get() = seedlingEngine?.seedling?.viewScreenshot

    override fun notifyCanStartAnimation(view: View, isSystemReady: Boolean) {
        getSeedling("notifyCanStartAnimation")?.notifyCanStartAnimation(view, isSystemReady)
    }

    override fun notifyLiteReload() {
        getSeedling("notifyLiteReload")?.notifyLiteReload()
    }

    /**
     * Only logs; a seedling card has no long-press mode to leave.
     */
    override fun exitLongPressMode() {
        LogSinkUtils.logWithTag(
            TAG,
            "$cardTag,exitLongPressMode seedling card do nothing"
        )
    }

    /**
     * Log tags, plus the view-tag id and the preference key used by the local UI data cache.
     */
    companion object {
        private const val TAG = "SeedlingCard"
        private const val ENGINE_TAG = "SeedCardEngine"
        private const val URI_TAG = "UriUtils"

        // 卡片view上保存唯一key的tag id
        private const val CARD_KEY_VIEW_TAG = 2147418367

        // 本地UI数据在sp中的key，同时也是使用本地数据的卡片服务ID
        private const val LOCAL_UI_DATA_KEY = "53687106002"
    }
}
