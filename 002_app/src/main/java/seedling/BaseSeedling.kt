/*
 * Base card host that loads a card package into one engine view per supported card size, feeds
 * data updates into those views, and reports load, click and data results back to the entrance.
 * The data path is as follows. load() creates a client for each view and tags it. Each view's
 * load-result callback marks its tag as done. When every tag is done, the data channel is opened
 * through createChannel(). After that, data updates arrive either through the view model observer
 * or through updateData(). Each update passes a timestamp check and is then pushed to every view
 * or parsed and replied to the entrance. Most state is shared between these steps: the view map,
 * the pending-tag flags, the click intent list and the latest timestamp. destroy() tears that
 * state down in a fixed order.
 */
package seedling

import garsatia.app.bean.Entrance as EntranceEnum
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.ArrayMap
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import seedling.cardconfig.CardConfigInfoManager
import app.click.ClickHelper
import app.defaultservice.EntranceUtils
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import app.intent.LoadRecorder
import elveto.ElveToEventData
import app.intent.ParseUtil
import app.intent.UiDataMonitor
import app.intentext.SeedlingIntentExt
import app.remoteviews.GsonUtil2 as GsonUtil
import app.lifecycle.SeedlingLifecycleOwner
import app.seedling2.SeedlingContainerManager
import statistics.StatisticsTrackUtil2 as StatisticsTrackUtil
import com.oplus.ums.common.utils.TraceUtils as TraceHelper
import app.track2.GarsatiaTrackUtil
import app.gallavel.EngineViewProxy
import app.gallavel.LiteEngine
import app.gallavel.StandardEngine
import app.gallavel.GallaVelClientDecorator
import aldevik.AldeVikCallback
import card.manager.CardIdManager
import card.manager.CardSessionRegistry
import card.manager.CardUiData
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.common.toReportName
import com.oplus.seedling.common.util.DataUtils
import com.oplus.seedling.common.util.OptionsBean
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import com.oplus.seedling.framework.manager.SeedlingManager
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.framework.upkmanage.RunningCard
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ulestatus.UleLoadStatusBean
import kotlinx.coroutines.launch
import java.text.ParseException
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subclasses supply engineType and may override onEngineUpdate, onChannelCreated, onChannelReady
 * and isNeedEngineParseData. The constructor's context is used to build the engine views and to
 * upload statistics. The seedlingCallback receives parsed data replies. cardUK prefixes every log
 * line and view name, so log lines for one card can be grouped.
 */
abstract class BaseSeedling(
    private val context: Context,
    protected val entrance: EntranceEnum,
    protected val seedlingIntent: SeedlingIntent,
    private val seedlingCallback: SeedlingCallback?,
    protected val cardUK: String,
) : SeedlingLifecycleOwner(), ISeedling, SeedlingAdapter {
    protected companion object {
        private const val TAG = "BaseSeedling"

        /**
         * Delay, in milliseconds, used by parseDataAndReply when shouldDelayReply holds before
         * onReceiveData is sent to the entrance.
         */
        private const val HANDLE_REPLY_DELAY = 50L
    }

    init {
        // The notification mode is chosen per construction from the entrance. handleCreate and
        // handleDestroy read it back, so both pick the matching register and unregister path.
        LiveDataFlags.setUseLiveDataToNotify(!entrance.isUseSelfDefineObserver())
        SDPLog.i(TAG, "$cardUK,init isUseLiveDataToNotify= ${LiveDataFlags.isUseLiveDataToNotify()}")
    }

    /**
     * Built on first access from the filtered card sizes, holding one proxy per size in the
     * current builder. Access from destroy or a lifecycle call also triggers creation. Sizes are
     * keys; lists are copy-on-write so iteration during updates does not fail.
     */
    val engineViewMap: MutableMap<Int, MutableList<EngineViewProxy>> by lazy {
        createEngineViewMap(context)
    }

    /**
     * Lite-engine view tags still waiting for an update result. updateDataIfNeed adds one per
     * view, and the update callback removes it; when it empties, the total update cost is logged.
     */
    protected val updateTags: CopyOnWriteArrayList<String> by lazy {
        CopyOnWriteArrayList()
    }

    /**
     * Chooses the view tag table, the client engine class and whether lite-only bookkeeping runs.
     */
    protected abstract val engineType: EngineType

    /**
     * Resolved once from the first map entry and cached. It keeps pointing at that proxy even
     * after engineViewMap is cleared on destroy or load failure.
     */
    protected val mainViewHolder: EngineViewProxy by lazy {
        getFirstView(engineViewMap)
    }

    /**
     * Main-thread handler used for delayed replies. It is cleared in destroyCard when the engine
     * is lite.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var shouldShowPanel : Boolean = false // 是否显示面板，默认false

    /**
     * View tag to load-finished flag. It is filled with false for every view before loading starts
     * and set true by each view's load result. Success is reported only when all values are true.
     * An empty map makes late results a no-op.
     */
    private val pendingViewFlags by lazy { ConcurrentHashMap<String, Boolean>() }

    /**
     * Set by createChannel. It is null before the data channel exists, so every session tracking
     * call is guarded with a null check.
     */
    private var cardInfo: CardInfo? = null

    /** 拉起应用的 intent 列表 */
    protected val intentList : MutableList<Intent> = CopyOnWriteArrayList()

    /**
     * Load report bean. load() fills the identity fields, createEngineViewMap fills the view cost
     * and engine info, and fillTrackInfo adds the result and cost before a reply to the entrance.
     */
    private val ulestatus: UleLoadStatusBean = UleLoadStatusBean()

    /**
     * 是否通过数据通道
     */
    protected val useDataChannel = entrance.isUseDataChannel()
    /**
     * 卡片控制点击事件逻辑代码
     * 默认返回 false，表示走 card sdk 的逻辑
     * 返回 true ，表示拦截，走卡片业务自己的点击逻辑
     */
    protected val clickInterceptor: (intentList: List<Intent>, targetView: View?) -> Boolean = { list, view ->
        onStartActivityIntercepted(list, view)
    }

    /**
     * 业务方包名
     */
    private var businessPkgName: String? = null
    /**
     * ULE 加载状态
     */
    private var isUleLoaded = false
    /**
     * Card Data
     */
    private var seedlingUIData: SeedlingUIData? = null
    /**
     * Upk 包的版本号
     */
    private var aldeVik: String? = null

    /**
     * Entrance SDK version read once at construction. Many paths compare it against fixed
     * thresholds and skip newer interface calls when it is lower.
     */
    protected val sdkVersionCode = SeedlingSdkInternal.entranceSdkVersionCode

    /**
     * Upk 版本回调
     */
    private var aldeVikCallback: AldeVikCallback? = null
    /**
     * 动态设置跳转拦截回调
     */
    @Volatile
    private var startActivityCallback: StartActivityCallback? = null
    /**
     * Lite 引擎 最近更新的开始时间
     */
    private var liteUpdateStartTime: Long = 0
    /**
     * 最近更新的时间戳
     */
    private var latestUpdateTimestamp: Long = 0
    private var upkEntity: UpkEntity? = null

    /**
     * Per-host-type id source; toCardInfo asks it for a card id by card type.
     */
    private val cardIdManager by lazy {
        CardIdManager.getInstance(entrance.getHostType())
    }

    /**
     * View model scoped to this seedling as its store owner. All channel actions (bind, subscribe,
     * pause, resume, size change, unsubscribe) go through it.
     */
    private val channelViewModel: CardViewModel by lazy {
        ViewModelProvider(this).get(CardViewModel::class.java)
    }

    /**
     * Lazy so the same observer instance is registered in handleCreate and removed in
     * handleDestroy; a new instance would not be found on removal.
     */
    private val uiDataObserver: Observer<CardUiData> by lazy {
        Observer<CardUiData> { refreshCardContentByUIData(it) }
    }

    override fun setAldeVikCallback(callback: AldeVikCallback?) {
        SDPLog.i(TAG, "$cardUK,setAldeVikCallback")
        aldeVikCallback = callback
    }

    override fun getBusinessPkgName(): String? {
        SDPLog.i(TAG, "$cardUK,getBusinessPkgName")
        return businessPkgName
    }

    override fun getCodeContext(): String? {
        // Returns null when extraData is absent or the value under that key is not a String.
        return seedlingIntent.extraData?.get("SecondTermTraceContext") as? String
    }

    override fun getViewBySize(size: Int): View? {
        val views = engineViewMap[size]
        // The check `views?.isEmpty() != false` is true both for a missing size and an empty list,
        // so either case yields null and the error log.
        val view = if (views?.isEmpty() != false) null else views.first().getView()
        if (view == null) {
            SDPLog.i(TAG, "$cardUK,getViewBySize error, entrance:$entrance, cardSize:$size, allValidSize:${engineViewMap.keys}")
        }
        return view
    }

    /**
     * Unlike getViewBySize, returns every view registered for the size, and an empty list rather
     * than null when none exist.
     */
    override fun getViewListBySize(size: Int): List<View> {
        val logPrefix = "$cardUK,getViewListBySize"
        val views = engineViewMap[size]
        if (!views.isNullOrEmpty()) {
            SDPLog.i(TAG, "$cardUK,$logPrefix success, entrance:$entrance, cardSize:$size, allValidSize:${engineViewMap.keys}")
            return views.map { it.getView() }
        }
        SDPLog.e(TAG, "$cardUK,$logPrefix error, entrance:$entrance, cardSize:$size, allValidSize:${engineViewMap.keys}")
        return emptyList()
    }

    fun getMgr(): SeedlingManager? {
        // Returns null when the SDK has no manager for this host type yet; every caller uses a
        // safe call and skips the step in that case.
        val seedlingManager = SeedlingSdk.gainSeedlingManager(entrance.getHostType()) as? SeedlingManager
        if (seedlingManager == null) {
            SDPLog.w(TAG, "$cardUK,getSeedlingManager error, seedlingManager is null. maybe sdk has not inited")
        }
        return seedlingManager
    }

    /**
     * The resulting string is the key used in pendingViewFlags and updateTags, and is set on the
     * proxy so load and update callbacks can name their view. The proxy hash keeps tags distinct
     * even for two views of the same size.
     */
    protected fun resolveViewTagName(
        serviceId: String?,
        cardSize: Int,
        viewIndex: Int,
        engineViewHash: Int,
    ): String {
        // Each engine type has its own size-to-tag table; a size missing from the table yields a
        // null cardSizeInEngine in the tag.
        val viewTag = when (engineType) {
            EngineType.LITE -> EngineViewProxy.liteViewTags[cardSize]
            EngineType.STANDARD -> EngineViewProxy.standardViewTags[cardSize]
            EngineType.REMOTE_VIEWS -> EngineViewProxy.rvViewTags[cardSize]
        }
        val viewTagInfo = ViewTagInfo(
            entrance = entrance.toString(),
            serviceId = serviceId,
            cardSizeInEngine = viewTag,
            index = viewIndex,
            realEngineTypeName = engineType.name,
            hashCode = engineViewHash
        )
        return viewTagInfo.toString()
    }

    override fun getTimestamp(): Long {
        return seedlingIntent.timestamp
    }

    override fun setWidgetColor(widgetColor: Int) {
    }

    override fun setWidgetColor(color: Int, isColorReversed: Boolean) {
    }

    override fun interceptStartActivity(callback: StartActivityCallback) {
        SDPLog.w(TAG, "$cardUK,begin set CardLaunchInterceptor, interceptStartActivity entrance:$entrance,preCallback = $startActivityCallback,curCallBack = $callback")
        this.startActivityCallback = callback
    }

    override fun setScreenLocked(isScreenLocked: Boolean) {
    }

    override fun setAODStatus(isShow: Boolean) {
    }

    override fun setMaxWidth(maxWidth: Int) {
    }

    override fun setMaxHeight(maxHeight: Int) {
    }

    @Throws(ParseException::class)
    override fun setDynamicConfiguration(view: View, dynamicConfiguration: Bundle) {
    }

    override fun getViewProperty(view: View, key: String): Any? {
        return null
    }

    override fun getViewScreenshot(): Bitmap? {
        return null
    }

    override fun setViewStatusListener(view: View, listener: IViewStatusListener?) {
    }

    /**
     * Size changes reach the channel only in data-channel mode; otherwise just the session step is
     * recorded.
     */
    override fun notifySizeChange(oldSize: Int, newSize: Int) {
        SDPLog.i(TAG, "$cardUK,notifySizeChange simpleCardInfo:${getSimpleCardInfo()}")
        // Session lookups depend on cardInfo, so before createChannel runs these tracking calls do
        // nothing.
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.beginProcess(3300) }
        if (useDataChannel) {
            handleSizeChange(oldSize, newSize)
        }
    }

    /**
     * Forwarded to every view across all sizes.
     */
    override fun onTrimMemory(level: Int) {
        SDPLog.i(TAG, "$cardUK,onTrimMemory, level = $level")
        getOrderedViews(engineViewMap).forEach {
            it.onTrimMemory(level)
        }
    }

    override fun dispatchConfigurationChanged(newConfig: Configuration) {
        getOrderedViews(engineViewMap).forEach {
            it.dispatchConfigurationChanged(newConfig)
        }
    }

    /**
     * 获取 ule 下载的 upk 包的版本号
     * @return 如果无，返回 ""
     */
    override fun getAldeVik(): String {
        aldeVik?.let {
            return it
        }
        SDPLog.w(TAG, "$cardUK,getAldeVik, version is null")
        return ""
    }

    override fun getUIData(): SeedlingUIData? {
        return seedlingUIData
    }

    override fun getServiceId(): String {
        return seedlingIntent.serviceId
    }

    override fun getCurrentPageId(): String? {
        return mainViewHolder.getCurrentPageId()
    }

    /**
     * In data-channel mode the lifecycle show runs first, resuming the channel card before each
     * view's onShow.
     */
    override fun onShow() {
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.beginProcess(3400) }
        if (useDataChannel) handleShow()
        val views = getOrderedViews(engineViewMap)
        SDPLog.i(TAG, "$cardUK,onShow,views.size = ${views.size} , simpleCardInfo:${getSimpleCardInfo()}")
        views.forEach { view ->
            cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.recordStep(3400, 20) }
            view.onShow()
        }
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.recordStep(3400, 30) }
    }

    /**
     * Mirror of onShow: the channel card is paused, then each view is hidden.
     */
    override fun onHide() {
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.beginProcess(3500) }
        if (useDataChannel) handleHide()
        val views = getOrderedViews(engineViewMap)
        SDPLog.i(TAG, "$cardUK,onHide,views.size = ${views.size} , simpleCardInfo:${getSimpleCardInfo()}")
        views.forEach { view ->
            cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.recordStep(3500, 20) }
            view.onHide()
        }
    }

    override fun performClick(params: Map<String, Any>?) {
        SDPLog.i(TAG, "$cardUK,performClick params:$params")
        performCardClickAction(params)
    }

    /**
     * Returns true when the view handled the click itself or when the configured intents were
     * dispatched. For example, a view without its own deeplink and an intentList of two intents
     * leads to executeConfigClick and true. With an empty intentList the result is false.
     */
    override fun performCardClickAction(params: Map<String, Any>?): Boolean {
        val needPerformClickView = getTargetView(params)
        SDPLog.i(TAG, "$cardUK,performCardClickAction,needPerformClickView = $needPerformClickView")
        if (needPerformClickView == null) {
            SDPLog.e(TAG, "$cardUK,performCardClickAction false, view is null, simpleCardInfo${getSimpleCardInfo()}")
            return false
        }
        // The view's own performClick takes priority; the click-json intents are used only as a
        // fallback.
        if (needPerformClickView.performClick(params)) {
            SDPLog.i(TAG, "$cardUK,performCardClickAction true, view has deeplink or message, params:$params, simpleCardInfo${getSimpleCardInfo()}")
        } else {
            if (intentList.isEmpty()) {
                SDPLog.w(TAG, "$cardUK,performCardClickAction false, intentList is also empty, simpleCardInfo:${getSimpleCardInfo()}")
                return false
            }
            executeConfigClick(needPerformClickView.getView())
        }
        return true
    }

    /**
     * Both overloads funnel into updateDataIfNeed inside one trace section; the byte array form is
     * decoded as UTF-8 first.
     */
    override fun updateData(data: String) {
        SDPLog.i(TAG, "$cardUK,updateData data.length:${data.length}, simpleCardInfo:${getSimpleCardInfo()}")
        TraceHelper.beginSection("panta:sdp:BaseSeedling:updateData $cardUK")
        updateDataIfNeed(data)
        TraceHelper.endSection()
    }

    override fun updateData(data: ByteArray) {
        SDPLog.i(TAG, "$cardUK,updateData data.size:${data.size}, simpleCardInfo:${getSimpleCardInfo()}")
        TraceHelper.beginSection("panta:sdp:BaseSeedling:updateData $cardUK")
        updateDataIfNeed(String(data, Charsets.UTF_8))
        TraceHelper.endSection()
    }

    /**
     * Only reached in data-channel mode, from createChannel. The observer is registered before
     * createCard and updateData so data produced by those calls is delivered to it.
     */
    override fun handleCreate() {
        super.handleCreate()
        val dispatchCreate = "$cardUK,handleCreate, simpleCardInfo:${getSimpleCardInfo()}"
        SDPLog.i(TAG, "$dispatchCreate, dispatchCreate:${uiDataObserver}, isUseLiveDataToNotify = ${LiveDataFlags.isUseLiveDataToNotify()}")
        if (LiveDataFlags.isUseLiveDataToNotify()) {
            // allowUIBackground registers forever so updates keep arriving while the lifecycle is
            // not active. That registration is not removed automatically, hence the manual removal
            // in handleDestroy.
            if (seedlingIntent.allowUIBackground) {
                SDPLog.i(TAG, "$dispatchCreate current use LiveData,allowUIBackground observeForever")
                channelViewModel.exposeUiDataLiveData().observeForever(uiDataObserver)
            } else {
                channelViewModel.exposeUiDataLiveData().observe(this, uiDataObserver)
            }
        } else {
            SDPLog.i(TAG, "$dispatchCreate current use self define observer")
            channelViewModel.registerUiDataObserver(uiDataObserver)
        }
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.beginProcess(3200) }
        channelViewModel.createCard()
        channelViewModel.updateData()
        // The version string is parsed to Long here; a non-numeric version throws and is only
        // logged, so onCardRunning is skipped.
        runCatching {
            aldeVik?.let { version ->
                aldeVikCallback?.onCardRunning(
                    RunningCard(getServiceId(), version.toLong(), cardInfo?.cardId?.toLong())
                )
            }
        }.onFailure {
            SDPLog.e(TAG, "$cardUK,handleShow error: ${it.message}")
        }
    }

    /**
     * Each registration mode from handleCreate is undone here. A lifecycle-bound observer is left
     * for LiveData to drop when the lifecycle reaches destroyed in super.handleDestroy.
     */
    override fun handleDestroy() {
        val dispatchDestroy = "$cardUK,handleDestroy simpleCardInfo:${getSimpleCardInfo()}"
        SDPLog.i(TAG, "$dispatchDestroy, isUseLiveDataToNotify = ${LiveDataFlags.isUseLiveDataToNotify()}")
        if (LiveDataFlags.isUseLiveDataToNotify()) {
            if (seedlingIntent.allowUIBackground) {
                SDPLog.i(TAG, "$dispatchDestroy isObserveForever, removeObserver manually")
                channelViewModel.exposeUiDataLiveData().removeObserver(uiDataObserver)
            } else {
                SDPLog.i(TAG, "$dispatchDestroy, allowUIBackground = false, auto remove observers by LiveData")
            }
        } else {
            val result = channelViewModel.unregisterUiDataObserver(uiDataObserver)
            SDPLog.i(TAG, "$dispatchDestroy, unregisterUiDataObserver result = $result")
        }
        // Unsubscribe happens before the lifecycle is destroyed, so the card is detached from the
        // channel while the observer state is still consistent.
        channelViewModel.unsubscribeCard()
        super.handleDestroy()
    }

    override fun handleHide() {
        super.handleHide()
        SDPLog.i(TAG, "$cardUK,handleHide, simpleCardInfo:${getSimpleCardInfo()}")
        channelViewModel.pauseCard()
    }

    override fun handleShow() {
        super.handleShow()
        SDPLog.i(TAG, "$cardUK,handleShow, simpleCardInfo:${getSimpleCardInfo()}")
        channelViewModel.resumeCard()
    }

    override fun handleSizeChange(oldSize: Int, newSize: Int) {
        super.handleSizeChange(oldSize, newSize)
        SDPLog.i(TAG, "$cardUK,notifySizeChange simpleCardInfo:${getSimpleCardInfo()}, [oldSize, newSize]:[$oldSize, $newSize]")
        // Stored as "old&new"; for example, going from size 2 to 3 gives "2&3". cardInfo is
        // re-sent so the channel sees the new value before the size change notice.
        cardInfo?.oldWithNewSize = "$oldSize&$newSize"
        channelViewModel.setCardInfo(cardInfo)
        channelViewModel.notifySizeChange(oldSize, newSize)
    }

    /**
     * Teardown touches views and handlers, so it always runs on the main thread. Calls from other
     * threads are posted there and finish after destroy() returns.
     */
    override fun destroy() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            destroyCard()
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                destroyCard()
            }
        }
    }

    /**
     * Order: finish the session, stop the channel or lifecycle, destroy each view, then clear the
     * shared state. The views are released while cardInfo and the map are still populated.
     */
    private fun destroyCard() {
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.finish() }
        SDPLog.i(TAG, "$cardUK,destroy simpleCardInfo:${getSimpleCardInfo()}")
        if (useDataChannel) {
            handleDestroy()
        } else {
            dispatchDestroy()
        }

        // Every proxy in every size list is destroyed and counted as a release in the session
        // before the map is cleared.
        getOrderedViews(engineViewMap).forEach { view ->
            cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.trackRelease(1) }
            view.destroy(null)
        }
        // Clearing pendingViewFlags makes any load result that still arrives return early instead
        // of reporting success or failure.
        pendingViewFlags.clear()
        engineViewMap.clear()
        isUleLoaded = false
        intentList.clear()
        SeedlingContainerManager.removeSeedling(this)
        // The destroy notice needs a serviceId from cardInfo, so it is sent only if a channel was
        // created. The callback is then dropped so no later notice is sent.
        cardInfo?.serviceId?.let { serviceId ->
            aldeVikCallback?.onCardDestroyed(serviceId, cardInfo?.cardId?.toLong())
        }
        aldeVikCallback = null
        cardInfo?.let { info ->
            GarsatiaTrackUtil.getInstance().releaseCardLoad(info.cardType, info.cardId, info.hostId)
        }
        // Resets lite update timing and removes every pending post on mainHandler, including
        // delayed data replies.
        if (isLiteEngine()) {
            liteUpdateStartTime = 0
            updateTags.clear()
            mainHandler.removeCallbacksAndMessages(null)
        }
        // The content SDK is told the package's final status, which differs by whether the intent
        // was a subscription.
        upkEntity?.let {
            if (seedlingIntent.isSubscribe) {
                ContentSdk.getInstance().updateUpkStatus(it, 1)
            } else {
                ContentSdk.getInstance().updateUpkStatus(it, 2)
            }
        }
    }

    override fun parseDataByEngine(data: String, parseDataByEngineCallback: ParseDataByEngineCallback) {
    }

    /**
     * Skips stale abnormal-state requests. Example: with latestUpdateTimestamp 500, a timestamp of
     * 400 or 500 is ignored and reported. A timestamp of 600, or 0, shows the abnormal UI and
     * replaces the latest value with it.
     */
    override fun showAbnormalUi(timestamp: Long) {
        if (timestamp >= 1L && timestamp <= latestUpdateTimestamp) {
            SDPLog.i(TAG, "$timestamp is old, mLatestUpdateTimestamp = $latestUpdateTimestamp")
            reportUpdateDataIgnore("showAbnormalUi", latestUpdateTimestamp, timestamp)
            return
        }
        SDPLog.i(TAG, "$cardUK,showAbnormalUi")
        getOrderedViews(engineViewMap).forEach {
            it.showAbnormalUi(null)
        }
        latestUpdateTimestamp = timestamp
    }

    /**
     * Load steps: record identity and report fields, then stop with a failure reply if the package
     * has no files path. Otherwise parse click intents once, bind each view to its host and card
     * info, reset the pending flags and give every view a tag and client, attach click listeners,
     * and finally start each view loading. Success is reported later, from the load result
     * callbacks.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun load(upk: UpkEntity, entranceCallback: SeedlingCallback, traceContext: UTraceContext?) {
        LoadRecorder.recordLoad(entrance.toString(), seedlingIntent, upk, engineType)
        upkEntity = upk
        aldeVik = upk.versionCode.toString()
        businessPkgName = upk.hostPackageName
        ulestatus.hostPackageName = upk.hostPackageName
        ulestatus.aldeVikCode = upk.versionCode.toString()
        ulestatus.serviceId = getServiceId()
        ulestatus.entrance = entrance.toString().toReportName()
        ulestatus.cardSizeInfo = EntranceUtils.getCardSizeKey(seedlingIntent)
        ulestatus.sdkInfo = SDPLog.sdkAndPluginInfo()
        ulestatus.initDataLength = seedlingIntent.initData?.length

        val upkPath = upk.filesDirectoryPath
        val serviceId = upk.serviceId
        val logPrefix = "$cardUK,load entrance:$entrance, serviceId:$serviceId, engineType:${engineType}"
        // Each markLoading call marks a step on the start track when the manager exists; these
        // steps carry no logic of their own.
        getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(10, upkPath.isNullOrEmpty())
        if (!upkPath.isNullOrEmpty()) {
            SDPLog.i(TAG, "$logPrefix load begin, versionCode:$aldeVik, hostPackageName:${businessPkgName}")

            var startCost = System.currentTimeMillis()
            // Click intents are parsed only once; a repeated load keeps the existing list instead
            // of appending duplicates.
            if (intentList.isEmpty()) {
                val clickArgs = ElveToEventData(upk.serviceId ?: "", entrance.getHostType(), upk.versionCode)
                getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(20)
                intentList.addAll(ParseUtil.parseClickJson(upk.clickJsonString, clickArgs, cardUK))
            }
            SDPLog.i(TAG, "$logPrefix,parse click json cost ${System.currentTimeMillis() - startCost}")

            startCost = System.currentTimeMillis()
            val map = buildCardInfos(seedlingIntent)
            // Card info is built per supported size and applied to every proxy registered under
            // that size; a size with no views is skipped.
            map.forEach { (size, info) ->
                engineViewMap[size]?.forEach {
                    SDPLog.i(TAG, "$logPrefix,begin updateCardInfo,size= $size, info = $info ")
                    getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(31)
                    it.bindHost(entrance.getHostType(), info)
                    it.updateCardInfo(info)
                }
            }
            SDPLog.i(TAG, "$logPrefix,updateCardInfo cost ${System.currentTimeMillis() - startCost}")

            // Flags are reset and filled for every view before any view starts loading, so the
            // all-done check in the result callback sees the full set of tags.
            pendingViewFlags.clear()
            getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(40)
            SDPLog.d(TAG, "$logPrefix,engineViewMap:$engineViewMap")

            engineViewMap.forEach { (cardSize, views) ->
                views.forEachIndexed { index, engineViewProxy ->
                    val viewTag = resolveViewTagName(serviceId, cardSize, index, engineViewProxy.hashCode())
                    engineViewProxy.setViewTag(viewTag)
                    val gallaVelClient = createClient(upk, entranceCallback, viewTag)
                    getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(41)
                    engineViewProxy.setClient(gallaVelClient)
                    pendingViewFlags[viewTag] = false
                }
            }
            // Click listeners are attached before loading so a click on a freshly loaded view is
            // handled.
            setUleClickListener(upk)
            getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(50)
            // 如果是lite引擎 触发异常态的load
            if (engineType == EngineType.LITE && SeedlingIntentExt.isAbnormalStatus(seedlingIntent)) {
                SDPLog.i(TAG, "$logPrefix loadWidgetWithAbnormalStatus begin")
                getOrderedViews(engineViewMap).forEach { view ->
                    getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(52)
                    view.loadWithAbnormalStatus(upkPath, null)
                }
            } else {
                // Business-supplied UI data under "uidata_from_business" takes priority over the
                // card init data EntranceUtils derives from the service.
                val dataInit = getInitDataFromIntent(serviceId, SeedlingIntentExt.getExtraData(seedlingIntent))
                val getInitData = if (dataInit != null && dataInit.containsKey("uidata_from_business")) {
                    SDPLog.i(TAG, "use extraData uidata from business ")
                    dataInit["uidata_from_business"].toString()
                } else {
                    EntranceUtils.getCardInitData(serviceId, channelViewModel, dataInit, cardUK)
                }
                // Start time for fillTrackInfo's cost. It is set only on this branch, so an
                // abnormal-status load reports cost against a start of 0.
                ulestatus.loadStartTime = System.currentTimeMillis().toString()
                when {
                    getInitData != null -> {
                        SDPLog.i(TAG, "$logPrefix load with init data, length:${getInitData.length}", extra = getInitData)
                        getOrderedViews(engineViewMap).forEach { view ->
                            getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(51)
                            view.loadWithData(upkPath, getInitData, null)
                        }
                        // 记录最新更新的时间戳
                        latestUpdateTimestamp = DataUtils.parseTimestamp(getInitData).second.toLong()
                    }
                    else -> {
                        SDPLog.i(TAG, "$logPrefix load without init data")
                        getOrderedViews(engineViewMap).forEach { view ->
                            getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(51)
                            view.load(upkPath, null)
                        }
                    }
                }
            }
            // Marked loaded as soon as loading starts, so updates arriving before every view
            // reports success are already pushed to the views.
            isUleLoaded = true
            CoroutineScope(DispatchersUtil.getIoDispatcher()).launch(block = BaseSeedlingLoadCoroutine(upk))
        } else {
            // A package without a files path fails at once: the manager and entrance are told, and
            // the package status is updated without creating any client.
            val msg = "$logPrefix, load view error! upk path is null or empty, path:$upkPath"
            getMgr()?.reportStartSeedlingFail(seedlingIntent, msg)
            EntranceUtils.replyStartSeedlingFailToEntrance(ulestatus, 2002, msg, entranceCallback)
            ContentSdk.getInstance().updateUpkStatus(upk, 3)
        }
    }

    /**
     * A LinkedHashMap keeps the filtered size order, and the index passed to each info is the
     * size's position in that list.
     */
    private fun buildCardInfos(intent: SeedlingIntent): Map<Int, EngineViewProxy.ViewCardInfo> {
        val map = LinkedHashMap<Int, EngineViewProxy.ViewCardInfo>()
        EntranceUtils.filterSupportedCardSizes(intent).forEachIndexed { index, cardSize ->
            map[cardSize] = EngineViewProxy.ViewCardInfo(engineType, cardSize, entrance, intent, sdkVersionCode, index, cardUK)
        }
        getMgr()?.getStartSeedlingTrack(intent)?.markLoading(30)
        return map
    }

    protected open fun onEngineUpdate(data: String) {}

    /**
     * One callback instance is created per client. All of them share pendingViewFlags, so the
     * first failure or the last success across views decides the single reply to the entrance.
     */
    private fun createLoadResultCallback(
        upk: UpkEntity,
        entranceCallback: SeedlingCallback,
    ): (isLoadSucceed: Boolean, errorCode: Int?, viewTag: String, traceContext: UTraceContext?) -> Unit  {
        SDPLog.d(TAG, "$cardUK,createLoadResultCallback.serviceId:${upk.serviceId}")
        return lambda@ { isLoadSucceed: Boolean, errorCode: Int?, viewTag: String, traceContext: UTraceContext? ->
            getMgr()?.let {
                it.getStartSeedlingTrack(seedlingIntent)?.markLoading(3, isLoadSucceed)
            }
            // An empty map means a failure was already reported, the card was destroyed, or flags
            // were never filled; later results are dropped.
            if (pendingViewFlags.isEmpty()) {
                return@lambda
            }
            LoadRecorder.recordLoad(entrance.toString(), seedlingIntent, upk, engineType)
            // Any single view failing clears all views and flags, so the remaining views' results
            // return early and the entrance gets exactly one failure.
            if (!isLoadSucceed) {
                pendingViewFlags.clear()
                engineViewMap.clear()
                fillTrackInfo(false, errorCode)
                val message = "${cardUK},report startSeedling result:fail, entrance:${entrance}, serviceId:${upk.serviceId}, versionCode:${aldeVik}, engineErrorCode:$errorCode, viewTag:$viewTag"
                getMgr()?.reportStartSeedlingFail(seedlingIntent, message)
                EntranceUtils.replyStartSeedlingFailToEntrance(ulestatus, 2002, message, entranceCallback)
                ContentSdk.getInstance().updateUpkStatus(upk, 3)
                return@lambda
            }
            // Example with two sizes: the first success sets its tag true while the other is still
            // false, so the callback returns. The second success makes all values true and the
            // success path runs once.
            pendingViewFlags[viewTag] = true
            if (!pendingViewFlags.values.all { it }) {
                return@lambda
            }
            // The data channel is created only after every view has loaded, and the seedling is
            // registered and announced to the entrance after that.
            fillTrackInfo(true, errorCode)
            if (useDataChannel) {
                createChannel()
            }
            SeedlingContainerManager.addSeedling(this)
            getMgr()?.reportStartSeedlingFinish(seedlingIntent)
            SDPLog.w(TAG, "${cardUK},report startSeedling result:success!, entrance:${entrance}, serviceId:${upk.serviceId}, versionCode:${aldeVik}, viewTag:$viewTag, allValidSize:${EntranceUtils.filterSupportedCardSizes(seedlingIntent)}")
            entranceCallback.onLoadFinished(this)
        }
    }

    /**
     * The cost is measured from ulestatus.loadStartTime. An unset or non-numeric start counts as
     * 0.
     */
    private fun fillTrackInfo(isLoadSucceed: Boolean, errorCode: Int?) {
        val curTimeStamp = System.currentTimeMillis()
        val startTimeStamp = ulestatus.loadStartTime?.toLongOrNull() ?: 0L
        val cost = curTimeStamp - startTimeStamp
        ulestatus.apply {
            loadResult = "$isLoadSucceed"
            engineErrorCode = errorCode?.toString()
            loadCost = "$cost"
        }
    }

    /**
     * Sends one statistics event naming which path dropped the data, with the last accepted and
     * the rejected timestamps.
     */
    private fun reportUpdateDataIgnore(event: String, lastTs: Long, thisTs: Long) {
        val param = mapOf(
            "event" to event, "serviceId" to seedlingIntent.serviceId,
            "entrance" to entrance.toString().toReportName(),
            "last_ts" to lastTs.toString(), "this_ts" to thisTs.toString()
        )
        StatisticsTrackUtil.uploadTechTrack(context, "seedlingsdk_update_data_ignore", param)
    }

    /**
     * 是否使用本地解析数据模式
     */
    open fun isNeedEngineParseData(): Boolean {
        // When true, updateDataIfNeed hands raw data to onEngineUpdate instead of updating the
        // views and replying.
        return entrance.isNeedEngineParseData()
    }

    override fun getView(): View = mainViewHolder.getView()

    /** 父 packageName */
    protected fun setBusinessPkg(pkg: String?) {
        businessPkgName = pkg
    }

    protected fun getBusinessPkg(): String? = businessPkgName

    protected fun setUleLoaded(isLoaded: Boolean) {
        isUleLoaded = isLoaded
    }

    protected fun setVersionName(versionName: String?) {
        aldeVik = versionName
    }

    protected fun getVersionName() = aldeVik

    /**
     * Assembles the channel card: type and id, the data channel size, the subscription flag, and a
     * card config taken from the intent or from the local cache. Creating the card-load track
     * event here also starts its timing before the CardInfo is returned.
     */
    private fun toCardInfo(intent: SeedlingIntent): CardInfo {
        val cardType = resolveCardType(seedlingIntent)

        val size = getDataChannelSize(intent)
        // Older entrance SDKs lack isSubscribe, so it is read only at or above the version
        // threshold, and any error reading it counts as not subscribed. The flag becomes 1 or 2 in
        // the CardInfo.
        val isSubscribe = if (sdkVersionCode >= 1000032) {
             try {
                intent.isSubscribe
            } catch (e: Throwable) {
                SDPLog.e(TAG, "$cardUK,set isSubscribe value error entrance = $entrance, maybe version is not compatible")
                false
            }
        } else {
            false
        }
        val cardId = cardIdManager.getCardId(cardType)
        var cardConfigStr: String? = null
        var decisionCardConfig : PluginDecisionCardConfig? = null
        // Config errors are caught here, so a card is still created with whatever config was
        // resolved before the error, possibly none.
        try {
            // Below this SDK version only the local cached config is used. At or above it, the
            // per-size JSON from the intent's service info is parsed first.
            if(sdkVersionCode < 1002005) {
                decisionCardConfig = CardConfigInfoManager.getCardConfig(intent.serviceId)?.toDecisionCardConfig()
            } else {
                cardConfigStr = if (seedlingIntent.originServiceInfo != null) {
                    if (seedlingIntent.originServiceInfo?.sizeToCardConfig != null) {
                        seedlingIntent.originServiceInfo?.sizeToCardConfig?.get(size)
                    } else {
                        SDPLog.w(TAG, "$cardUK,SeedlingIntent.toCardInfo, seedlingIntent.originServiceInfo?.sizeToCardConfig == null")
                        null
                    }
                } else {
                    SDPLog.w(TAG, "$cardUK,SeedlingIntent.toCardInfo, seedlingIntent.originServiceInfo == null")
                    null
                }
                decisionCardConfig = GsonUtil.fromJson(
                    cardConfigStr,
                    PluginDecisionCardConfig::class.java
                )
                // Only a parsed config that reports itself invalid falls back to the local cache.
                // A null parse result stays null because null compared with false is false.
                if (decisionCardConfig?.isValid() == false) {
                    decisionCardConfig = CardConfigInfoManager.getCardConfig(intent.serviceId)?.toDecisionCardConfig()
                    SDPLog.i(TAG, "$cardUK,SeedlingIntent.toCardInfo serverId:${intent.serviceId}, cardType:$cardType, cardId:$cardId, hostId:${entrance.getHostId()}, cardConfigJson=$cardConfigStr, decisionCardConfig=$decisionCardConfig")
                } else {
                    SDPLog.i(TAG, "$cardUK,SeedlingIntent.toCardInfo serverId:${intent.serviceId}, cardType:$cardType, cardId:$cardId, hostId:${entrance.getHostId()}, cardConfigJson=$cardConfigStr, cardConfig=$decisionCardConfig")
                }
            }
        } catch (e:Throwable) {
            SDPLog.e(TAG, "$cardUK,SeedlingIntent.toCardInfo error ${e.message}")
        }

        // The load event is created or reused per card type, card id, service and host. It is
        // started only when the track util has a context.
        val cardTrack = GarsatiaTrackUtil.getInstance()
            .getOrCreateCardLoadEvent(cardType, cardId, intent.serviceId, entrance.getHostId(), entrance.getHostType())
        val trackContext = GarsatiaTrackUtil.getInstance().context
        if (trackContext != null) {
            cardTrack.onStart(trackContext)
        }
        cardTrack.beginProcess(3100)
        return CardInfo(
            entrance.getHostType(),
            cardType,
            cardId,
            entrance.getHostId(),
            size,
            intent.serviceId,
            if (isSubscribe) 1 else 2,
            initData = intent.initData,
            cardConfig = cardConfigStr,
            decisionCardConfig = decisionCardConfig
        )
    }

    /**
     * Tries the intent's size-to-type map first, then the local config cache. -1 from both is
     * reported as an error and returned, which later makes createChannel bind a failed card.
     */
    private fun resolveCardType(intent: SeedlingIntent): Int {
        var cardType = parseCardTypeFromIntent(intent)
        if (cardType == -1) {
            cardType = CardConfigInfoManager.getCardType(intent.serviceId)
            SDPLog.i(TAG, "$cardUK,toCardInfo,step2,cardType from intent invalid,try to get from local cache,result = $cardType")
        }
        if (cardType == -1) {
            SDPLog.e(TAG, "$cardUK,toCardInfo,step4, get error cardtype from card config, entrance:$entrance, serviceId:$cardType")
            reportCardTypeError()
        }
        return cardType
    }

    private fun reportCardTypeError() {
        val param = mapOf(
            "serviceId" to seedlingIntent.serviceId, "entrance" to entrance.toString().toReportName(),
            "config_count" to CardConfigInfoManager.getCardConfigCount().toString()
        )
        StatisticsTrackUtil.uploadTechTrack(context, "seedlingsdk_card_type_error", param)
    }

    /**
     * Returns -1 for old SDKs, missing maps, or an unmapped first size. The type is looked up by
     * the first entry of cardSizeList only.
     */
    private fun parseCardTypeFromIntent(intent: SeedlingIntent): Int {
        if (sdkVersionCode < 1001041) {
            SDPLog.i(TAG, "$cardUK,parseCardTypeFromIntent failed,sdkVersion=$sdkVersionCode not support")
            return -1
        }
        // An empty cardSizeList or a missing method throws inside runCatching and yields -1. On
        // success, the return inside the block leaves the function directly, so the final log runs
        // only on the failure path.
        return runCatching {
            val sizeToCardType = intent.originServiceInfo?.sizeToCardType
            val keySize = intent.cardSizeList[0]
            val cardTypeFromIntent = sizeToCardType?.get(keySize) ?: -1
            SDPLog.i(
                TAG,
                "$cardUK,parseCardTypeFromIntent,cardTypeFromIntent = $cardTypeFromIntent, " +
                        "sizeToTypeMap = $sizeToCardType," +
                        "keySize = $keySize," +
                        "targetSizes=${intent.cardSizeList}"
            )
            return cardTypeFromIntent
        }.onFailure {
            SDPLog.e(TAG, "$cardUK,parseCardTypeFromIntent failed,msg = ${it.message}")
        }.getOrDefault(-1).also {
            SDPLog.i(TAG, "$cardUK,parseCardTypeFromIntent,result = $it")
        }
    }

    /**
     * Example: filtered sizes [4, 2] give 1000 because only the first size is checked and 4 is not
     * in the accepted set. Sizes [2, 4] give 2, and an empty list gives 1000.
     */
    private fun getDataChannelSize(intent: SeedlingIntent): Int {
        val logPrefix = "$cardUK,getDataChannelSize"
        val validCardSizeList = EntranceUtils.filterSupportedCardSizes(intent)
        SDPLog.i(TAG, "$cardUK,$logPrefix, entrance:$entrance, serviceId:${intent.serviceId}, validCardSizeList:$validCardSizeList")
        val size = validCardSizeList.firstOrNull()
        val result = if (size == null || (size != 5 && size != 1 && size != 2
                && size != 3 && size != 6)) {
            1000
        } else {
            size
        }
        return result
    }

    override fun getCardType(): Int {
        SDPLog.i(TAG, "$cardUK,getCardType, ${getSimpleCardInfo()}")
        return cardInfo?.cardType ?: -1
    }

    /**
     * Rebuilds CardInfo on every call, so a retry picks up a card type that has since become
     * resolvable. The page id is read lazily through pageIdGetter, so it reflects the current page
     * whenever the channel asks.
     */
    protected fun createChannel() {
        val serviceId = getServiceId()
        SDPLog.i(TAG, "$cardUK,createChannel begin,serviceId = $serviceId")
        val cardInfo = toCardInfo(seedlingIntent)
        cardInfo.pageIdGetter = {
            getCurrentPageId() ?: ""
        }
        cardInfo.aldeVikCode = getAldeVik()
        this.cardInfo = cardInfo
        // Only a resolved type binds the card and starts the lifecycle, in this order:
        // onChannelCreated, bindCard, handleCreate, then onChannelReady, which subscribes.
        if (cardInfo.cardType != -1) {
            SDPLog.i(TAG, "$cardUK,createChannel success, entrance:$entrance, serviceId:$serviceId")
            onChannelCreated()
            channelViewModel.bindCard(cardInfo)
            handleCreate()
            onChannelReady()
        }  else {
            // A card without a type is still bound as failed. When the channel reports a false
            // result, onRecreateChannelResult releases it and calls createChannel again.
            channelViewModel.bindFailedCard(cardInfo) {
                onRecreateChannelResult("createChannel", serviceId, it)
            }
            SDPLog.e(TAG, "$cardUK,createChannel fail, entrance:$entrance, serviceId:$serviceId, since can not get correct cardType from card config")
        }
    }

    /**
     * Only a false result triggers the retry; each retry may lead to another failed bind and
     * another retry while the card type stays -1.
     */
    private fun onRecreateChannelResult(method: String, serviceId: String, result: Boolean) {
        if (!result) {
            SDPLog.i(TAG, "$cardUK,$method re createChannel for failed card, entrance:$entrance, serviceId:$serviceId")
            channelViewModel.releaseCard()
            createChannel()
        }
    }

    /**
     * Subscribing comes last so the observer is already registered by handleCreate when channel
     * data starts to flow.
     */
    open fun onChannelReady() {
        cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.beginProcess(3300) }
        channelViewModel.subscribeCard()
    }

    /**
     * Without a data channel, the intent's extras are used as-is when present. Otherwise the
     * service info with the same serviceId replaces them. Its non-null entries are copied, and the
     * intent extras are the fallback when that info or its extras are missing.
     */
    private fun getInitDataFromIntent(serviceId: String?, extra: ArrayMap<String, Any>?): ArrayMap<String, Any>? {
        if (!useDataChannel && extra != null) {
            SDPLog.i(TAG, "$cardUK,getInitDataFromIntent", extra = "extraData = $extra")
            return extra
        }

        val info = ContentSdk.getInstance().getAllList().firstOrNull { it.serviceId == serviceId }
        if (info?.extras == null) {
            SDPLog.i(TAG, "$cardUK,getInitDataFromServiceInfo,serviceInfo?.extras == null,return extraData from seedlingIntent")
            return extra
        }
        return ArrayMap<String, Any>().apply { info.extras?.forEach { (key, value) -> if (value != null) put(key, value) } }
    }

    /**
     * Target choice depends on the entrance. It is either the first view, or the view for a
     * requested size, or null.
     */
    private fun getTargetView(paramMap: Map<String, Any>?): EngineViewProxy? {
        SDPLog.i(TAG, "$cardUK,getTargetView begin,paramMap = $paramMap,cardInfo = ${getSimpleCardInfo()}")
        if (entrance.isClickFirstView()) {
            return getFirstView(engineViewMap)
        }
        if (entrance.isClickViewBySize()) {
            // Older SDKs cannot pass a size, so the first view under size 7 is used.
            if (sdkVersionCode < 1001012) {
                return engineViewMap[7]?.firstOrNull()
            }
            if (!paramMap.isNullOrEmpty() && paramMap.containsKey("key_card_size")) {
                // The value must be an Int; any other type throws a ClassCastException to the
                // caller.
                val cardSize = paramMap["key_card_size"] as Int
                return engineViewMap[cardSize]?.firstOrNull()
            }
            SDPLog.e(TAG, "$cardUK,getTargetView return null,because paramMap = $paramMap")
            return null
        }
        SDPLog.e(TAG, "$cardUK,getTargetView return null,paramMap = $paramMap,cardInfo = ${getSimpleCardInfo()}")
        return null
    }

    /**
     * Channel data arriving before the views start loading is dropped rather than queued.
     */
    private fun refreshCardContentByUIData(uiData: CardUiData) {
        SDPLog.i(TAG, "$cardUK,refreshCardContentByUIData: isULELoaded:$isUleLoaded, uiData: $uiData")
        if (isUleLoaded) {
            updateDataIfNeed(String(uiData.getData(), Charsets.UTF_8))
        } else {
            SDPLog.i(TAG, "$cardUK,refreshCardContentByUIData: isULELoaded is false,do nothing.")
        }
    }

    /**
     * desc   : 更新灵动卡片处理
     */
    private fun updateDataIfNeed(data: String) {
        // For newer SDKs the panel flag is reset from the service's last shouldShow value on every
        // update. resolveShouldShow keeps it for non-milestone data.
        if (sdkVersionCode >= 1002022) {
            try {
                shouldShowPanel =  (seedlingIntent.originServiceInfo?.seedlingCardOptions as? NewSeedlingCardOptions)?.lastShouldShow ?: false
            } catch (e: Throwable) {
                SDPLog.e(TAG, "$cardUK,get shouldShow from serviceInfo error:${e.message}")
            }
        }
        cardInfo?.let { CardSessionRegistry.findCardSession(it)?.trackUiData(30) }
        // parseTimestamp returns whether the data is card data and the timestamp it carries.
        val dataUpdateInfo = DataUtils.parseTimestamp(data)
        val isDyCardData = dataUpdateInfo.first
        val timeStampInData = dataUpdateInfo.second.toLong()
        val updateSID = seedlingIntent.serviceId
        // Only card data with a positive timestamp can be rejected. Example: latest 500 and
        // incoming 400 is dropped and reported, while incoming 0, or non-card data, always goes
        // through.
        if (isDyCardData && timeStampInData > 0 && timeStampInData <= latestUpdateTimestamp) {
            SDPLog.i(TAG, "$cardUK,updateDataIfNeed ignore updateData, entrance:$entrance, serviceId:$updateSID, because timestamp = $timeStampInData is old, mLatestUpdateTimestamp = $latestUpdateTimestamp")
            cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.trackUiData(39) }
            reportUpdateDataIgnore("updateData", latestUpdateTimestamp, timeStampInData)
            return
        }
        val isNeedEngineParseData = isNeedEngineParseData()
        val isUseDataChannel = useDataChannel
        val updateMsg = "$cardUK,updateDataIfNeed do updateData, entrance:$entrance, serviceId = $updateSID, isNeedEngineParseData = $isNeedEngineParseData, isUseDataChannel = $isUseDataChannel, length = ${data.length}, pair:$dataUpdateInfo, latestUpdateTimestamp:$latestUpdateTimestamp"
        SDPLog.i(TAG, "$updateMsg , ${getSimpleCardInfo()} updateDataIfNeed origin data:", extra = data)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The latest value advances only when the data's timestamp is not greater than the current
        // elapsedRealtimeNanos. A larger value still updates the views but does not move the
        // stale-data threshold.
        if (timeStampInData <= elapsedRealtimeNanos) {
            latestUpdateTimestamp = timeStampInData
        } else {
            SDPLog.w(TAG, "$updateMsg , ${getSimpleCardInfo()} updateDataIfNeed timeStampInData:${timeStampInData} Less than elapsedRealtimeNanos:${elapsedRealtimeNanos} not update latestUpdateTimestamp")
        }
        if (isUleLoaded) {
            if (isLiteEngine()) {
                liteUpdateStartTime = System.currentTimeMillis()
                SDPLog.i(TAG, "$cardUK,updateDataIfNeed start update, simpleCardInfo:${getSimpleCardInfo()}, liteStartUpdateTime:${liteUpdateStartTime}")
            }
            cardInfo?.let { info -> CardSessionRegistry.findCardSession(info)?.trackUiData(31) }

            SDPLog.d(
                TAG,
                "$cardUK,updateDataIfNeed,entrance:$entrance,engineViewMap.getAllViews().size:${getOrderedViews(engineViewMap).size},Seedling:$this"
            )
            // Engine-parse mode skips both the view update and the entrance reply and hands the
            // raw data to the subclass.
            if (isNeedEngineParseData) {
                onEngineUpdate(data)
            } else {
                // For a lite engine each view's tag is recorded before its update, so the update
                // callback can tell when every view has answered.
                getOrderedViews(engineViewMap).forEach { gallaVel ->
                    if (isLiteEngine()) {
                        updateTags.add(gallaVel.getViewTag().toString())
                    }
                    SDPLog.i(TAG, "$cardUK,updateDataIfNeed updateData,view:${gallaVel.getView()}")
                    gallaVel.updateData(data, null)
                }
                // The parsed reply to the entrance is sent only in data-channel mode and after all
                // views were handed the data.
                if (isUseDataChannel) {
                    parseDataAndReply(data)
                }
            }
        }
    }

    /**
     * 获取 engine view 列表
     */
    fun getOrderedViews(engineViewMap: Map<Int, List<EngineViewProxy>>): List<EngineViewProxy> {
        // Views come out in the map's iteration order. For the ConcurrentHashMap built here, that
        // order need not match the supported size list.
        val res = mutableListOf<EngineViewProxy>()
        engineViewMap.values.forEach {
            res.addAll(it)
        }
        return res
    }

    /**
     * Throws NoSuchElementException when the map has no entries or the first list is empty.
     */
    protected fun getFirstView(engineViewMap: Map<Int, List<EngineViewProxy>>): EngineViewProxy {
        return engineViewMap.values.first().first()
    }

    /**
     * Returns true when the entrance callback or the seedling manager intercepts. The manager is
     * notified even if the callback already intercepted.
     */
    private fun onStartActivityIntercepted(
        targetIntentList: List<Intent>,
        targetView: View?,
    ): Boolean {
        var result = false
        // An entrance built against an older interface may lack onStartActivityV2; any failure
        // here counts as not intercepted.
        kotlin.runCatching {
            SDPLog.d(TAG, "$cardUK,entranceClickInterceptorCb view=$targetView, startActivityCallback = $startActivityCallback")
            result =
                startActivityCallback?.onStartActivityV2(this, targetIntentList, targetView) ?: false
        }.onFailure {
            SDPLog.w(TAG, "$cardUK,entranceClickInterceptorCb, no interface method onStartActivityV2, targetView=$targetView$it")
        }
        val seedlingManager = SeedlingSdk.gainSeedlingManager(entrance.getHostType()) as? SeedlingManager
        val interceptedBySeedlingManager = seedlingManager?.notifyOnStartActivityCall(this, targetIntentList) ?: false
        return result || interceptedBySeedlingManager
    }

    /**
     * Older SDKs attach listeners only for the lite engine. Newer ones attach them unless the
     * entrance triggers card clicks itself; a failure reading that flag counts as false.
     */
    private fun setUleClickListener(upkEntity: UpkEntity) {
        val serviceId = upkEntity.serviceId
        val logPrefix = "$cardUK,setUleClickListener entrance:$entrance, serviceId:$serviceId, engineType:${engineType}"

        if (sdkVersionCode < 1001012) {
            if (engineType != EngineType.LITE) {
                SDPLog.i(TAG, "$logPrefix,engineType is ${engineType},serviceId = ${seedlingIntent.serviceId},not need setUleClickListener, just ignore")
                return
            }
        } else {
            val isEntranceTriggerCardClickListener = kotlin.runCatching {
                seedlingIntent.isEntranceTriggerCardClick
            }.getOrDefault(false)
            if (isEntranceTriggerCardClickListener) {
                SDPLog.i(TAG, "${logPrefix}, isEntranceTriggerCardClick = true,do not setOnClickListener to gallaVel.")
                return
            }
        }
        getMgr()?.getStartSeedlingTrack(seedlingIntent)?.markLoading(21)
        // Each listener dispatches the shared intentList, so every size's view triggers the same
        // configured intents.
        getOrderedViews(engineViewMap).forEach { gallaVel ->
            gallaVel.setOnClickListener { targetView: View? ->
                SDPLog.i(TAG, "$logPrefix, on ule view clicked, start activity with intent list, size: ${intentList.size},intentList = $intentList")
                executeConfigClick(gallaVel.getView())
            }
        }
    }

    /**
     * 执行 click json 中配置的点击跳转
     */
    private fun executeConfigClick(targetView: View?) {
        SDPLog.i(TAG, "$cardUK,executeConfigClick view=$targetView")
        // The package version becomes the event's version code; an empty or non-numeric version
        // gives 0.
        val versionCode = getAldeVik().toIntOrNull() ?: 0
        val clickArgs = ElveToEventData(getServiceId(), entrance.getHostType(), versionCode)
        val context = SeedlingSdkInternal.contextProxy
        // Without an SDK context proxy the click does nothing and no intent is started.
        if (context != null) {
            ClickHelper.dealWithIntentList(context, clickArgs, intentList, targetView, clickInterceptor, cardUK)
        }
    }

    open fun onChannelCreated() {
    }

    /**
     * Parses the data unless optionsBean is given, updates the business package if the data names
     * one, builds or reuses UI data, stores it as the current UI data, then replies now or after a
     * short delay.
     */
    protected fun parseDataAndReply(data: String, optionsBean: OptionsBean? = null, oldCache: SeedlingUIData? = null) {
        cardInfo?.let { CardSessionRegistry.findCardSession(it)?.trackUiData(40) }
        val startTime = System.currentTimeMillis()
        val serviceId = seedlingIntent.serviceId// 服务ID
        val option = optionsBean ?: DataUtils.parseData(data) // 获取 optionBean
        val parseCost = System.currentTimeMillis() - startTime
        SDPLog.d(TAG, "$cardUK,${getSimpleCardInfo()} parseDataAndReply parseCostTime:$parseCost ms, optionsBean:$option")
        val cardBusinessPkg = option.dataSourcePkgName
        if (!cardBusinessPkg.isNullOrEmpty()) {
            setBusinessPkg(cardBusinessPkg)
        }
        // When a cached value is given, resolveShouldShow is skipped, so shouldShowPanel is left
        // untouched.
        val seedlingUIData = oldCache
            ?: createUiData(option)
        // 监视器中数据包装
        UiDataMonitor.record(seedlingUIData, option, entrance, seedlingIntent.serviceId, data)
        this.seedlingUIData = seedlingUIData

        // The delayed path replies on the main thread after HANDLE_REPLY_DELAY. It captures this
        // call's UI data, so a later update does not change what this reply carries.
        if (shouldDelayReply(option, seedlingUIData)) {
            mainHandler.postDelayed({
                SDPLog.i(TAG, "$cardUK,parseDataAndReply delay onReceiveData to entrance $entrance, delayTime:${HANDLE_REPLY_DELAY}, serviceId:$serviceId, seedlingUIDataToEntrance:$seedlingUIData")
                cardInfo?.let { CardSessionRegistry.findCardSession(it)?.trackUiData(42) }
                seedlingCallback?.onReceiveData(this, seedlingUIData)
            },
                HANDLE_REPLY_DELAY
            )
        } else {
            SDPLog.i(TAG, "$cardUK,parseDataAndReply, onReceiveData to entrance $entrance, serviceId:$serviceId, seedlingUIDataToEntrance:$seedlingUIData")
            cardInfo?.let { CardSessionRegistry.findCardSession(it)?.trackUiData(41) }
            seedlingCallback?.onReceiveData(this, seedlingUIData) // 回调给宿主
        }
    }

    /**
     * Delays only when all three hold: host type 8, data that should show in the entrance, and
     * options requesting the panel.
     */
    private fun shouldDelayReply(bean: OptionsBean, data: SeedlingUIData): Boolean {
        val isStatusBar = entrance.getHostType() == 8
        val shouldShow = data.shouldShowInEntrance
        val requestShowPanel = bean.requestShowPanel == true
        val result = isStatusBar && shouldShow && requestShowPanel
        SDPLog.i(TAG, "$cardUK,shouldDelayReply result:$result, isStatusBar:$isStatusBar, shouldShow:$shouldShow, requestShowPanel:$requestShowPanel, simpleInfo:${getSimpleCardInfo()}, bean:$bean")
        return result
    }

    /**
     * Only milestone data recomputes the flag. Other data returns the last value, which
     * updateDataIfNeed may have reset from the service's last shouldShow.
     */
    protected fun resolveShouldShow(bean: OptionsBean): Boolean {
        if (bean.isMilestone) {
            val shouldShow = entrance.shouldShowInEntrance(bean.importance)
            // For host type 8 a hide-status-bar request suppresses the panel even when the
            // importance would show it.
            shouldShowPanel =
                if (entrance.getHostType() == 8) { // 状态栏，控制面板显隐
                    shouldShow && !bean.isHideStatusBar
                } else {
                    shouldShow
                }
            return shouldShowPanel
        }

        return shouldShowPanel
    }

    /**
     * Calling this updates shouldShowPanel through resolveShouldShow.
     */
    protected fun createUiData(
        bean: OptionsBean,
    ) = SeedlingUIData(
        null,
        null,
        null,
        bean.isMilestone,
        bean.importance,
        resolveShouldShow(bean)
    )

    /**
     * After createChannel the session's card name replaces the lookup from the intent's serviceId.
     */
    protected fun getSimpleCardInfo(): String {
        val info = cardInfo
        if (info != null) {
            return "$entrance ${info.serviceId} ${CardSessionRegistry.getCardName(info)} $engineType]"
        }

        return "$entrance ${getServiceId()} $engineType]"
    }

    private fun isLiteEngine() = engineType == EngineType.LITE

    /**
     * Wraps all per-view callbacks in one decorator and then wraps that in the engine class for
     * this type. Other engine types get a plain object and an error log.
     */
    private fun createClient(
        upk: UpkEntity,
        entranceCallback: SeedlingCallback,
        viewTag: String,
    ): Any {
        SDPLog.i(TAG, "$cardUK,createClient:serviceId:${upk.serviceId}")
        val logPrefix = "$cardUK,createClient viewTag:$viewTag"
        val client = GallaVelClientDecorator(
            viewTag = viewTag,
            engineType = engineType,
            context = context,
            upkEntity = upk,
            interceptor = clickInterceptor,
            entrance = entrance.getHostType(),
            loadResultCallback = createLoadResultCallback(upk, entranceCallback),
            firstFrameCallback = onFirstFrame(entranceCallback),
            requestBlurCallback = onRequestBlur(),
            cardUniqueKey = cardUK,
        )

        val gallaVel = when (engineType) {
            EngineType.LITE -> LiteEngine(
                callback = client,
                updateCallback = createUpdateCallback(),
                cardUK = cardUK,
            )
            EngineType.STANDARD -> StandardEngine(client, clickInterceptor, cardUK)
            else -> {
                SDPLog.w(TAG, "$logPrefix error, engineType:$engineType")
                Any()
            }
        }
        return gallaVel
    }

    /**
     * Each result removes its own tag; the cost since liteUpdateStartTime is logged only when no
     * tags remain.
     */
    private fun createUpdateCallback(): (viewTag: String, isSucceed: Boolean) -> Unit {
        return { viewTag, isSucceed ->
            SDPLog.i(TAG, "$cardUK,createUpdateCallback receive update result, isSucceed:$isSucceed, viewTag:$viewTag, tags size:${updateTags.size}, liteStartUpdateTime:$liteUpdateStartTime")
            updateTags.remove(viewTag)
            if (updateTags.isEmpty()) {
                val costTime = System.currentTimeMillis() - liteUpdateStartTime
                SDPLog.i(TAG, "$cardUK,createUpdateCallback end update, costTime:$costTime, simpleInfo:${getSimpleCardInfo()}")
            }
        }
    }

    /**
     * The first-frame notice is forwarded only to entrance SDKs new enough to have it; errors from
     * the entrance are logged and swallowed.
     */
    private fun onFirstFrame(entranceCallback: SeedlingCallback): (targetView: View?) -> Unit {
        return { targetView ->
            SDPLog.i(TAG, "$cardUK,onFirstFrame view:$targetView")
            if (sdkVersionCode >= 1002024) {
                runCatching {
                    entranceCallback.onFirstFrame(this, targetView)
                }.onFailure {
                    SDPLog.e(TAG, "$cardUK,onFirstFrame error:${it.message}")
                }
            } else {
                SDPLog.w(TAG, "$cardUK,entranceSdkVersion is below to use onFirstFrame")
            }
        }
    }

    /**
     * Returns false on older SDKs, when the intent has no blur handler, or when the handler
     * throws. Otherwise it returns the handler's answer, with null extras passed as an empty map.
     */
    private fun onRequestBlur(): (targetView: View, whetherBlur: Boolean, extras: Map<String, Any>?) -> Boolean {
        return { targetView, whetherBlur, extras ->
            SDPLog.i(TAG, "$cardUK,onRequestBlur view:$targetView,whetherBlur:$whetherBlur,extras:$extras")
            var result = false
            if (sdkVersionCode >= 1002024) {
                runCatching {
                    result = seedlingIntent.cardBlurHandler?.onRequestBlur(targetView, whetherBlur, extras ?: emptyMap()) ?: false
                }.onFailure {
                    SDPLog.e(TAG, "$cardUK,onRequestBlur error:${it.message}")
                }
            } else {
                SDPLog.w(TAG, "$cardUK,entranceSdkVersion is below to use onRequestBlur")
            }
            result
        }
    }

    /**
     * create engine view(ule view) for each card size
     */
    private fun createEngineViewMap(
        context: Context,
    ): ConcurrentHashMap<Int, MutableList<EngineViewProxy>> {
        val beginTime = System.currentTimeMillis()
        val viewMap = ConcurrentHashMap<Int, MutableList<EngineViewProxy>>()
        val validCardSizeList = EntranceUtils.filterSupportedCardSizes(seedlingIntent)
        SDPLog.i(TAG, "$cardUK,createEngineViewMap, entrance:$entrance, begin create seedling:${getServiceId()}, validCardSizeList:$validCardSizeList, engineType:$engineType")
        // One proxy per filtered size. Each proxy is named with the card key and size, for example
        // a card key K and size 2 give "K_2".
        validCardSizeList.forEach { cardSize ->
            val engineView = EngineViewProxy(engineType, context, "${cardUK}_$cardSize")
            viewMap.getOrPut(cardSize) { CopyOnWriteArrayList() }.add(engineView)
        }
        ulestatus.createViewCost = (System.currentTimeMillis() - beginTime).toString()
        ulestatus.engineType = engineType.toString()
        // getFirstView throws here if no supported sizes remain, so the lazy engineViewMap fails
        // on first access in that case.
        ulestatus.engineInfo = getFirstView(viewMap).getEngineInfo()
        return viewMap
    }
}
