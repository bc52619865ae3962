/*
 * Adapts the group-card plugin interface to a scene-based implementation. The host binds a
 * GroupCardInfo, and the wrapper builds a SceneViewManager that owns the views and receives most
 * lifecycle, drag, carousel and message calls. A SceneManager, created here on older SDKs or
 * passed in, decides which scenes to show and reports them back through sceneChangedListener. Two
 * StateHolders track display and loading state; the wrapper changes the loading state only from
 * sceneStateListener callbacks and relays it to the host's groupCardCallback as load start and
 * finish events. The expected order is init, bindGroupCardInfo, show/hide and other events, then
 * release, which unregisters listeners, resets shared singletons and, on older SDKs, tears down
 * what init created.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.annotation.Keep

import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_10
import ixrolin.ChildCardInfo
import ixrolin.GroupCardUIData

import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.groupcard.plugin.utils.GCPLog

import executor.CardLoadExecutor
import app.groupcard.layout.LayoutHelper
import registry.SceneRegistry
import screenshot.ScreenshotCache
import settings.RemoveFeatureSettings
import state.StateHolder
import statistics.StatisticsReporter
import app.groupcard.permission.StatusHelper

import app.searchbar.SceneStateListener
import app.searchbar.SceneViewManager
import app.searchbar.SceneWrapper
import app.searchbar.SceneState

import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.Entrance
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.app.groupcard.plugininterface.GroupCardCompatibleImpl
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.CardStackItem
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.childcard.GroupChildCardWrapper
import garsatia.appplugin.groupcard.feedback.FeedbackConfig
import garsatia.appplugin.groupcard.feedback.buildFeedback
import garsatia.appplugin.groupcard.scene.SceneManager
import garsatia.appplugin.groupcard.scene.SceneNameManager
import garsatia.appplugin.groupcard.scene.SceneView
import garsatia.appplugin.groupcard.scene.SceneVisibilityListener
import garsatia.appplugin.groupcard.scene.StackMode
import garsatia.decision.ServiceInfo

import app.groupcard.broadcast.BroadcastReceiverUtil
import utils.PreloadHelper
import utils.SdkVersionUtil
import app.groupcard.broadcast.ThreadDispatcher
import utils.TraceHelper

/**
 * Kept through code shrinking. The three proxies are stored for use when building the scene view
 * manager, looking up child card configs and opening the feedback menu.
 */
@Keep
class GroupCardWrapper(
    private val cardCreator: ICardCreator,
    private val decisionProxy: IServiceDecisionProxy,
    private val contentManagerProxy: IContentManagerProxy
) : GroupCardCompatibleImpl() {
    /**
     * Host context stored by bindGroupCardInfo.
     */
    private var context: Context? = null
    /**
     * Creation time used as this instance's identity: it appears in the log tag, is passed to
     * SceneViewManager and is the key registered and unregistered with ScreenshotCache.
     */
    private val groupCardTimestamp = System.currentTimeMillis()
    private val logTag = "GroupCardWrapper[$groupCardTimestamp]"

    /**
     * Set by bindGroupCardInfo and set to null by release; every use goes through a safe call, so
     * host callbacks after release do nothing.
     */
    private var groupCardInfo: GroupCardInfo? = null
    private var sceneViewManager: SceneViewManager? = null
    /**
     * Consumed by the first refresh() that takes the drag branch; after that refresh follows
     * refreshEnable.
     */
    private var isFirstRefresh = true
    /**
     * Copied from cardViewInfo.isDragging at bind time and passed to every scene query.
     */
    private var isDrag = false
    /**
     * Pairs onShow with onHide so repeated calls of either are ignored and exposure is reported
     * once per visible period.
     */
    private var isShowing = false
    /**
     * Set to true by setChildCardDataInfo when any child has null or empty uiData; refresh() reads
     * it.
     */
    private var isUiDataNull = false
    /**
     * 当前容器展示位置
     */
    private var page = -1
    /**
     * Wall-clock time of the latest onShow, reported as the exposure timestamp; -1 until the card
     * is first shown.
     */
    private var groupCardExposureTime = -1L
    /**
     * elapsedRealtime at the latest onShow; the exposure duration is measured from here to
     * groupCardHideTime.
     */
    private var groupCardShowTime: Long = 0
    private var groupCardHideTime: Long = 0
    /**
     * One name manager per wrapper, shared with the scene manager and the scene view manager,
     * cleared on release and read by getTitle.
     */
    private var sceneNameManager: SceneNameManager = SceneNameManager()
    /**
     * Mirrors setRefreshable; when false, refresh() returns false without refreshing the views.
     */
    private var refreshEnable = true
    /**
     * Last margin applied; setMargin returns early when the value repeats.
     */
    private var margin: Int = 0
    private var startGroupCardExposure = false
    /**
     * Either created and started by init on older SDKs or supplied by the secondary constructor;
     * shut down in release only on older SDKs.
     */
    private var cardExecutor: CardLoadExecutor? = null
    private var sceneManager: SceneManager? = null

    /**
     * Set to true once release() runs.
     */
    @Keep
    private var hasRelease = false

    /**
     * Display state shared with SceneViewManager; changes reach the host through
     * displayStateListener, which init registers.
     */
    private var displayStateMan: StateHolder<GroupCardDisplayState> =
        StateHolder(GroupCardDisplayState.NOT_DISPLAYED)
    /**
     * Ignores the previous state and forwards only the new one to the host callback.
     */
    private val displayStateListener: (GroupCardDisplayState, GroupCardDisplayState) -> Unit =
        { _, newState ->
            GCPLog.debug(logTag, "onDisplayStateChanged, " + "newState = $newState")
            groupCardInfo?.groupCardCallback?.onDisplayStateChanged(newState)
        }

    /**
     * Card-level loading state, also given to SceneViewManager. Here it moves STATE_NONE to
     * STATE_LOADING, then to STATE_LOAD_SUCCESS or STATE_LOAD_FAIL; a failed card can still move
     * to success later.
     */
    private var loadingStateMan: StateHolder<GroupCardLoadingState> =
        StateHolder(GroupCardLoadingState.STATE_NONE)
    private val sceneStateListener: SceneStateListener = object : SceneStateListener {
        // If the card is still loading when scenes time out, it is declared successful so the host
        // gets onLoadFinished(true) instead of waiting. The scene manager is told about the
        // timeout in every state.
        override fun onSceneLoadTimeout() {
            GCPLog.debug(logTag, "onSceneLoadTimeout, " + loadingStateMan.value)
            if (loadingStateMan.value == GroupCardLoadingState.STATE_LOADING) {
                setLoadingState(GroupCardLoadingState.STATE_LOAD_SUCCESS)
                groupCardInfo?.groupCardCallback?.onLoadFinished(true)
            }
            sceneManager?.onSceneLoadTimeout(sceneViewManager?.loadedSceneKeys)
        }

        override fun onSceneListChanged(sceneList: List<SceneWrapper>) {
            // The scene manager works on SceneData, so each wrapper is unwrapped before the list
            // is handed over.
            sceneManager?.refreshMultiScene(sceneList.map { it.sceneData }.toMutableList())
        }

        // Combines per-scene loading events into the single card-level state, and forwards
        // per-scene results to the scene manager.
        override fun onLoadingStateChanged(sceneWrapper: SceneWrapper, state: SceneState) {
            when (state) {
                SceneState.STATE_LOADING -> {
                    // Only the first scene to start loading from STATE_NONE triggers onLoadStart;
                    // later scenes starting to load do not repeat it.
                    if (loadingStateMan.value == GroupCardLoadingState.STATE_NONE) {
                        setLoadingState(GroupCardLoadingState.STATE_LOADING)
                        GCPLog.info(logTag, "onLoadingStateChanged, STATE_LOADING, sceneId=" +
                                    sceneWrapper.sceneData.key)
                        groupCardInfo?.groupCardCallback?.onLoadStart()
                    }
                }

                // These four scene states each count as a per-scene success.
                SceneState.STATE_FIRST_LAYOUT, SceneState.STATE_DIRECT_LAYOUT,
                SceneState.STATE_ANIMATOR_PREPARE, SceneState.STATE_LOAD_NO_CARD -> {
                    // Needs a loading or failed card and an overall success from the view manager.
                    // Example: scene A fails and the card becomes STATE_LOAD_FAIL; scene B later
                    // lays out, isLoadSuccess() is true, and the card becomes STATE_LOAD_SUCCESS
                    // with onLoadFinished(true).
                    if ((loadingStateMan.value == GroupCardLoadingState.STATE_LOADING
                                || loadingStateMan.value == GroupCardLoadingState.STATE_LOAD_FAIL)
                        && sceneViewManager?.isLoadSuccess() == true) {
                        GCPLog.info(logTag, "onLoadingStateChanged, " +
                                    "${state.name}, sceneId=${sceneWrapper.sceneData.key}")
                        setLoadingState(GroupCardLoadingState.STATE_LOAD_SUCCESS)
                        try {
                            // Takes the first value in the map's iteration order whose scene is
                            // not local; null when every scene is local or there is no view
                            // manager.
                            val firstSceneWrapper = sceneViewManager?.sceneWrapperMap
                                ?.filter { !it.value.sceneData.isLocalScene() }
                                ?.entries?.firstNotNullOfOrNull { it.value }
                            val firstSceneData = firstSceneWrapper?.sceneData
                            GCPLog.info(logTag, "onLoadingStateChanged, " +
                                        "${firstSceneData?.sceneId}")
                            // When that scene holds a seedling card, the host is asked through
                            // invokeMethod whether the group card is ready, but only on SDKs that
                            // support it; otherwise result stays null.
                            if (firstSceneData?.isContainSeedlingCard() == true) {
                                var result: Any? = null
                                val card= groupCardInfo?.groupCardCallback
                                if (SdkVersionUtil.isSupportGroupCardReady() && card != null) {
                                    result = card.invokeMethod(
                                        "onGroupCardReady",
                                        mapOf("isReady" to true))
                                }
                                GCPLog.info(logTag, "onLoadingStateChanged, " +
                                            "${state.name}, result=${result}")
                                // Only a Boolean true hands control to onGroupCardReady without
                                // calling the host's onLoadFinished here. false, null or any other
                                // type finishes loading the normal way.
                                if (result is Boolean) {
                                    if (result) {
                                        sceneViewManager?.onGroupCardReady()
                                    } else {
                                        sceneViewManager?.onLoadFinished()
                                        groupCardInfo?.groupCardCallback?.onLoadFinished(true)
                                    }
                                } else {
                                    sceneViewManager?.onLoadFinished()
                                    groupCardInfo?.groupCardCallback?.onLoadFinished(true)
                                }
                            } else {
                                sceneViewManager?.onLoadFinished()
                                groupCardInfo?.groupCardCallback?.onLoadFinished(true)
                            }
                        } catch (t: Throwable) {
                            GCPLog.error(logTag, "firstSceneWrapper error, " + t.message)
                            sceneViewManager?.onLoadFinished()
                            groupCardInfo?.groupCardCallback?.onLoadFinished(true)
                        }
                        // Runs after every card-level transition to success, whichever branch
                        // finished the load.
                        sceneViewManager?.onBindTimeout()
                    }

                    // Every scene reaching one of these states is reported to the scene manager as
                    // STATE_LOAD_SUCCESS, even when the card-level state did not change.
                    sceneManager?.onSceneStateChanged(sceneWrapper.sceneData, SceneState.STATE_LOAD_SUCCESS)
                }

                SceneState.STATE_LOAD_FAIL -> {
                    // Card-level failure needs both a loading card and an overall failure from the
                    // view manager, so a scene failing while the view manager does not report
                    // overall failure leaves the card loading.
                    if (loadingStateMan.value == GroupCardLoadingState.STATE_LOADING
                        && sceneViewManager?.isLoadFail() == true) {
                        setLoadingState(GroupCardLoadingState.STATE_LOAD_FAIL)
                        GCPLog.info(logTag, "onLoadingStateChanged, STATE_LOAD_FAIL, sceneId=" +
                                    sceneWrapper.sceneData.key)
                        groupCardInfo?.groupCardCallback?.onLoadFinished(false)
                    }
                    sceneManager?.onSceneStateChanged(sceneWrapper.sceneData, SceneState.STATE_LOAD_FAIL)
                }

                // Removal changes no card-level state; it is only passed on to the scene manager.
                SceneState.STATE_REMOVED -> {
                    GCPLog.info(logTag, "onLoadingStateChanged, STATE_REMOVED, sceneId=" +
                                sceneWrapper.sceneData.key)
                    sceneManager?.onSceneStateChanged(sceneWrapper.sceneData, SceneState.STATE_REMOVED)
                }

                else -> {
                    GCPLog.debug(logTag, "onLoadingStateChanged, ${state.name}, sceneId=" +
                                sceneWrapper.sceneData.key)
                }
            }
        }

    }
    /**
     * The scene manager's handle on the UI. Each call forwards to sceneViewManager, so calls
     * before bind or after release do nothing.
     */
    private val sceneChangedListener: SceneView = object : SceneView {
        override fun showScene(scene: SceneData) {
            GCPLog.info(logTag, "onSceneAdd, scene=$scene")
            sceneViewManager?.addScene(scene)
        }

        override fun updateScene(scene: SceneData) {
            GCPLog.info(logTag, "onSceneUpdate, scene=$scene")
            sceneViewManager?.updateScene(scene)
        }

        override fun removeScenes(sceneList: List<SceneData>) {
            GCPLog.info(logTag, "onSceneRemove, sceneList=$sceneList")
            sceneViewManager?.removeScenes(sceneList)
        }

        override fun onCardsChanged(serviceList: List<String>) {
            sceneViewManager?.updateServiceList(serviceList)
        }

        override fun getCardPair(): Pair<ICardLifecycle.LifeCycleValue?, GroupCardLoadingState> {
            // Pairs the view lifecycle, which is null without a view manager, with the current
            // card loading state.
            return sceneViewManager?.lifeCycleState?.let {
                Pair(it, loadingStateMan.value)
            } ?: Pair(null, loadingStateMan.value)
        }

        override fun replaceScenes(appChangedList: List<SceneData>) {
            GCPLog.info(logTag, "onSceneReplace sceneList=$appChangedList")
            sceneViewManager?.replaceScenes(appChangedList)
        }

        override fun hideScene() {
            // A hide request from the scene manager is handled by re-running the view manager's
            // scene refresh.
            sceneViewManager?.refreshScenes()
        }

        override fun isEnabled(): Boolean {
            // Reports the view manager's update-blocked flag, or false when there is no view
            // manager.
            return sceneViewManager?.isUpdateBlocked() ?: false
        }
    }
    private val sceneSupportChangedListener = object : SceneVisibilityListener {

        override fun onVisibilityChanged(supportMultiScene: Boolean) {
            // The host callback for mode changes is used only from SDK_1_2_10 on; the view manager
            // is told on every SDK.
            if (SdkVersionUtil.isSupportVersion(SDK_1_2_10)) {
                groupCardInfo?.groupCardCallback?.onGroupCardModeChanged(supportMultiScene)
            }
            sceneViewManager?.onSupportMultiSceneChanged(supportMultiScene)
        }
    }

    private fun isSupportMultiScene(): Boolean {
        // false until a scene manager exists.
        return sceneManager?.isSupportMultiScene() ?: false
    }

    /**
     * Secondary constructor used when the caller owns the scene manager and executor. The name
     * manager is shared with the scene manager in use here, before bindGroupCardInfo passes the
     * same instance to the scene view manager.
     */
    constructor(
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        sceneManager: SceneManager?,
        cardExecutor: CardLoadExecutor
    ) : this(cardCreator, decisionProxy, contentManagerProxy) {
        // init has already run here, so on older SDKs the manager and executor it created are kept
        // and these arguments are ignored; otherwise the passed ones are stored. sceneManager may
        // be null, in which case scene operations do nothing.
        if (this.sceneManager == null) this.sceneManager = sceneManager
        if (this.cardExecutor == null) this.cardExecutor = cardExecutor
        this.sceneManager?.setSceneNameManager(sceneNameManager)
    }

    companion object {
        /**
         * Passed to COUISnackBar.make as the snackbar duration.
         */
        private const val DURATION_SHOW_TOAST = 2000
        private const val FULFILLMENT_AUTHORITY = "app.com.oplus.advice.FulfillmentProvider"
        /**
         * Settings key holding the container position: written by setCurrentLocation and reset to
         * -1 by release.
         */
        private const val GROUP_CARD_COMPONENT_POS = "group_card_component_pos"
        /**
         * Settings key set to ON in init and to OFF in release.
         */
        private const val GROUP_CARD_USED_STATE = "group_card_used_state"
        private const val GROUP_CARD_USED_STATE_OFF = 0
        private const val GROUP_CARD_USED_STATE_ON = 1
        private const val HAS_FULFILLMENT_SERVICE = "hasFulfillmentService"
        private const val MENU_NAME = "menuName"
        private const val METHOD_QUERY_FULFILLMENT_SERVICE = "queryFulfillmentService"
    }

    /**
     * Runs before either constructor body. Every step is inside one try, so a failure is logged
     * and later steps are skipped; sceneManager and cardExecutor may then stay null and scene
     * operations become no-ops.
     */
    init {
        GCPLog.registerDebugContentObserver(CardGroupSdk.appContext)
        GCPLog.debug(logTag, "init,notifyInterruptLoadingCard to false")
        try {
            // Cleared at creation so card loading is not held in an interrupted state by the
            // creator.
            cardCreator.notifyInterruptLoadingCard(false)
            // Uses the plugin context when one is available and falls back to the app context.
            BroadcastReceiverUtil.registerReceivers(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext)
            BroadcastReceiverUtil.registerPreloadServicesReceiver(CardGroupSdk.appContext)
            BroadcastReceiverUtil.setIsUsed(true)
            RemoveFeatureSettings.instance.putInt(CardGroupSdk.appContext, GROUP_CARD_USED_STATE, GROUP_CARD_USED_STATE_ON)
            // The adapter wraps displayStateListener; from here on each display state change is
            // forwarded to the host.
            displayStateMan.addListener(GroupCardCallbackAdapter(displayStateListener))

            // The SDK-version check alone decides whether this wrapper owns the scene manager.
            // release() repeats the same check to tear these objects down.
            val isSdkUnder129 = SdkVersionUtil.isSdkUnder129()
            GCPLog.warn(logTag, "init, isSdkUnder129=$isSdkUnder129")
            if (isSdkUnder129) {
                cardExecutor = CardLoadExecutor()
                sceneManager = SceneManager()
                // The executor is started before the scene manager is initialized.
                cardExecutor?.start()
                // The scene manager created here is always initialized for the launcher entrance.
                sceneManager?.init(CardGroupSdk.appContext,
                    decisionProxy, contentManagerProxy, Entrance.LAUNCHER.host, Entrance.LAUNCHER.entranceType)
                // Uses the plugin context when one is available and falls back to the app context.
                SceneRegistry.init(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext)
            }
        } catch (t: Throwable) {
            GCPLog.error(logTag, "GroupCardWrapper init error." + "msg=${t.message}")
        }
    }

    override fun replyMessage(clientId: Int, msg: String) {
        sceneViewManager?.replyMessage(clientId, msg)
    }

    /**
     * Both load overloads do nothing; content arrives through bindGroupCardInfo and the scene
     * manager.
     */
    override fun load(callback: OnLoadCallback) {}

    override fun load(bundle: Bundle, callback: OnLoadCallback) {}

    override fun replyMessage(clientId: Int, msg: String, map: Map<String, Any>?) {
        sceneViewManager?.replyMessage(clientId, msg, map)
    }

    /**
     * hostId and entranceType fall back to -1 when nothing is bound; card_type and card_size are
     * fixed strings, the same as in the destroy report.
     */
    private fun reportGroupCardCreateStatistics() {
        val statsMap = mapOf(
            "host_id" to (groupCardInfo?.cardViewInfo?.hostId ?: -1).toString(),
            "entrance_type" to (groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1).toString(),
            "card_type" to "222220070",
            "card_size" to "2")
        GCPLog.debug(logTag, "reportGroupCardCreateStatistics, $statsMap")
        StatisticsReporter.report(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext, "group_card_create", statsMap)
    }

    /**
     * Same fields as the create report under the destroy event name; called from onDestroy, which
     * does not clear groupCardInfo.
     */
    private fun reportGroupCardDestroyStatistics() {
        val statsMap = mapOf(
            "host_id" to (groupCardInfo?.cardViewInfo?.hostId ?: -1).toString(),
            "entrance_type" to (groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1).toString(),
            "card_type" to "222220070",
            "card_size" to "2")
        GCPLog.debug(logTag, "reportGroupCardDestroyStatistics, $statsMap")
        StatisticsReporter.report(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext, "group_card_destroy", statsMap)
    }

    /**
     * Duration is hide minus show in elapsedRealtime, e.g. 13500 - 10000 = 3500; coerceAtLeast(0)
     * reports 0 when the hide time is older than the show time. Counts and ids print as "null"
     * when there is no view manager.
     */
    private fun reportGroupCardExposureStatistics() {
        val duration = (groupCardHideTime - groupCardShowTime).coerceAtLeast(0)
        val availablePageCount = sceneViewManager?.availablePageCount
        val exposedPageCount = sceneViewManager?.exposurePageCount
        val availableServiceCount = sceneViewManager?.availableServiceCount
        val exposedServiceCount = sceneViewManager?.exposureServiceCount
        val sceneId = sceneViewManager?.sceneId
        val contentId = sceneViewManager?.contentId
        // container_type is the enum ordinal: STACK when the scene manager supports multiple
        // scenes, otherwise UNSTACK.
        val containerType = (if (isSupportMultiScene()) StackMode.STACK else StackMode.UNSTACK).ordinal
        val statsMap = mapOf(
            "host_id" to (groupCardInfo?.cardViewInfo?.hostId ?: -1).toString(),
            "entrance_type" to (groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1).toString(),
            "component_pos" to page.toString(),
            "exposure_content" to displayStateMan.value.toDisplayStateCode().toString(),
            "duration" to duration.toString(),
            "available_page_count" to availablePageCount.toString(),
            "exposure_page_count" to exposedPageCount.toString(),
            "available_service_count" to availableServiceCount.toString(),
            "exposure_service_count" to exposedServiceCount.toString(),
            "scene_id" to sceneId.toString(),
            "content_id" to contentId.toString(),
            "container_type" to containerType.toString(),
            "timestamp" to groupCardExposureTime.toString())
        GCPLog.debug(logTag, "reportGroupCardExposureStatistics, $statsMap")
        StatisticsReporter.report(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext, "group_card_exposure_launcher", statsMap)
    }

    /**
     * Loading-state changes made by the wrapper itself go through here, so each one is logged.
     */
    private fun setLoadingState(loadingState: GroupCardLoadingState) {
        GCPLog.info(logTag, "setLoadingState: set loading state to $loadingState")
        loadingStateMan.set(loadingState)
    }

    /**
     * Shows the message as a snackbar anchored to the carousel view, with padding removed, text
     * vertically centred and the action button hidden; with no carousel it only logs.
     */
    private fun showToastBySnackBar(toastContent: String?) {
        sceneViewManager?.carouselView?.let { view ->
            val snackBar = COUISnackBar.make(view, toastContent, DURATION_SHOW_TOAST)
            val textView = snackBar.contentView
            val buttonView = snackBar.actionView
            textView?.let {
                it.setPadding(0, 0, 0, 0)
                it.gravity = Gravity.CENTER_VERTICAL
            }
            buttonView?.visibility = View.GONE
            snackBar.setPadding(0, 0, 0, 0)
            snackBar.show()
        } ?: run {
            GCPLog.error(logTag, "showToastBySnackBar view is null")
        }
    }

    /**
     * Builds initial UI data from the bound child cards. A child whose identity gives no card type
     * is skipped. Its config comes from the decision service's config for the first view size when
     * the SDK supports it and that config is valid, otherwise from the content manager. A lookup
     * exception leaves the config null, and such children are skipped.
     */
    private fun toGroupCardUIData(groupCardInfo: GroupCardInfo): GroupCardUIData? {
        var uiData: GroupCardUIData? = null
        val cardInfoList: MutableList<ChildCardInfo> = mutableListOf()
        val supplementaryList: MutableList<ChildCardInfo> = mutableListOf()
        groupCardInfo.groupChildCardDataInfoList?.forEach { cardInfo ->
            CardIdentity.convertToCardIdentity(cardInfo.cardIdentity)?.cardType
                ?.let { cardType ->
                    var cardConfig: CardConfigInfo? = null
                    try {
                        cardConfig = if (SdkVersionUtil.isSupportDecisionCardConfig() &&
                            groupCardInfo.cardViewInfo.sizeList.isNotEmpty()) {
                            val serviceInfo = groupCardInfo.cardViewInfo.serviceInfo
                            val decisionCardConfig = serviceInfo?.sizeToDecisionCardConfig
                                ?.get(groupCardInfo.cardViewInfo.sizeList[0])
                            if (decisionCardConfig?.isValid == true) {
                                CardConfigInfo(type = decisionCardConfig.type,
                                    name = decisionCardConfig.name,
                                    desc = decisionCardConfig.desc,
                                    size = decisionCardConfig.size,
                                    packageName = decisionCardConfig.packageName,
                                    componentName = decisionCardConfig.componentName,
                                    category = decisionCardConfig.category,
                                    serviceId = decisionCardConfig.serviceId)
                            } else {
                                contentManagerProxy.getContentManager()?.getCardConfig(cardType)
                            }
                        } else {
                            contentManagerProxy.getContentManager()?.getCardConfig(cardType)
                        }
                    } catch (t: Throwable) {
                        GCPLog.error(logTag, "toGroupCardUIData error, msg = ${t.message}")
                    }
                    GCPLog.debug(logTag, "toGroupCardUIData, " +
                        "cardType=${cardType}, childCardConfig=${cardConfig}")
                    cardConfig?.let { config -> cardInfoList.add(ChildCardInfo(config, cardDataInfo = cardInfo)) }
                }
            // The value is rebuilt each pass once a child resolves, but always wraps the same
            // cardInfoList, so the returned data holds every resolved child; null when none
            // resolved.
            if (cardInfoList.isNotEmpty()) {
                uiData = GroupCardUIData(mainList = cardInfoList,
                    adList = supplementaryList)
            }
            GCPLog.debug(logTag, "toGroupCardUIData, " +
                "groupChildCardDataInfoList=${groupCardInfo.groupChildCardDataInfoList}, " +
                "groupCardUIData=$uiData," + "groupCardInfoList:${cardInfoList}, " +
                "supplementaryList:${supplementaryList}")
        }
        return uiData
    }

    /**
     * Binds host data in this order: store it, set up layout, build a SceneViewManager sharing
     * this wrapper's state holders and timestamp, seed scenes from the bound data, register with
     * the scene manager, then off the main thread sync multi-scene support and preload. Exceptions
     * are logged and stop the remaining steps.
     */
    override fun bindGroupCardInfo(
        context: Context,
        groupCardInfo: GroupCardInfo,
        bundle: Bundle?
    ) {
        try {
            GCPLog.info(logTag, "bindGroupCardInfo, groupCardInfo:$groupCardInfo")
            this.context = context
            this.groupCardInfo = groupCardInfo
            BroadcastReceiverUtil.groupCardInfo = groupCardInfo
            val pluginContext = CardGroupReflectUtils.pluginContext ?: context
            // Layout is initialized before the scene view manager is built below.
            LayoutHelper.initialize(pluginContext, context, groupCardInfo, bundle)
            sceneViewManager = SceneViewManager(pluginContext, cardCreator, groupCardInfo,
                decisionProxy, cardExecutor, displayStateMan, loadingStateMan, groupCardTimestamp)
            // Listeners are attached before the seeding step below adds scenes, so state changes
            // from those scenes reach sceneStateListener.
            sceneViewManager?.setSceneStateListener(sceneStateListener)
            sceneViewManager?.setSceneNameManager(sceneNameManager)
            sceneViewManager?.setHostContext(context)

            isDrag = groupCardInfo.cardViewInfo.isDragging
            val initGroupCardUIData = toGroupCardUIData(groupCardInfo)
            if (initGroupCardUIData != null) {
                // Seeding from bound data happens only for one or two resolved child cards; with
                // three or more the data is not used to query scenes here.
                if (initGroupCardUIData.childCards.size > 2) {
                    GCPLog.info(logTag, "bindGroupCardInfo,cache groupCardInfoList size > 2")
                } else {
                    GCPLog.info(logTag, "bindGroupCardInfo with init data")
                    sceneManager?.queryScenesByData(initGroupCardUIData, isDrag) { scene ->
                        sceneChangedListener.showScene(scene)
                    }
                }
            }
            // Registration follows seeding; it passes this wrapper, the bound info and both
            // listeners to the scene manager.
            sceneManager?.register(this, groupCardInfo, sceneChangedListener, sceneSupportChangedListener)
            ScreenshotCache.register(groupCardTimestamp)
            // Queries multi-scene support and starts preloading off the main thread; nothing
            // happens for the sync step when there is no scene manager.
            ThreadDispatcher.runOffMain {
                sceneManager?.let { sceneViewManager?.onSupportMultiSceneChanged(it.isSupportMultiScene()) }
                PreloadHelper.preload(context)
            }
        } catch (t: Throwable) {
            GCPLog.error(logTag, "bindGroupCardInfo error:$t")
        }
    }

    override fun sendMessage(what: Int, msg: String) {
        sceneViewManager?.sendMessage(what, msg)
    }

    /**
     * Calls while already showing are ignored, so the show time is not reset in the middle of a
     * visible period.
     */
    override fun onShow() {
        if (!isShowing) {
            GCPLog.info(logTag, "onShow")
            isShowing = true
            sceneManager?.onShow()
            sceneViewManager?.onShow()
            // elapsedRealtime is used for the duration and wall-clock time for the reported
            // timestamp.
            groupCardShowTime = SystemClock.elapsedRealtime()
            groupCardExposureTime = System.currentTimeMillis()
        } else {
            GCPLog.info(logTag, "onShow, isShowing == true, not need call onShow again!")
        }
    }

    /**
     * Reports exposure once per visible period; a hide without a preceding show is ignored and
     * sends no report.
     */
    override fun onHide() {
        if (isShowing) {
            GCPLog.info(logTag, "onHide")
            isShowing = false
            sceneManager?.onHide()
            sceneViewManager?.setCarouselVisible()
            groupCardHideTime = SystemClock.elapsedRealtime()
            reportGroupCardExposureStatistics()
        } else {
            GCPLog.info(logTag, "onHide, isShowing == false, not need call onHide again!")
        }
    }

    /**
     * Binds an empty list with focus -1 before clearing views, then marks the carousel cleared;
     * initCarouselViews sets the flag back to false.
     */
    override fun clearCarouselViews() {
        GCPLog.debug(logTag, "clearCarouselViews")
        sceneViewManager?.bindCarouselList(emptyList(), -1)
        sceneViewManager?.clearCarouselViews()
        sceneViewManager?.setCarouselCleared(true)
    }

    override fun exitLongPressMode() {
        sceneViewManager?.exitLongPressMode()
    }

    /**
     * Always reports true, whatever the view manager does.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        GCPLog.info(logTag, "onDragEnd, needReplaceChannel=$needReplaceChannel")
        sceneViewManager?.onDragEnd(needReplaceChannel)
        return true
    }

    override fun onDragStart() {
        GCPLog.info(logTag, "onDragStart")
        sceneViewManager?.onDragStart()
    }

    /**
     * Forwards creation to the view manager and sends the create statistics event.
     */
    override fun onCreate() {
        GCPLog.info(logTag, "onCreate")
        sceneViewManager?.onCreate()
        reportGroupCardCreateStatistics()
    }

    /**
     * Forwards destruction and sends the destroy statistics event; references are dropped only by
     * release().
     */
    override fun onDestroy() {
        GCPLog.info(logTag, "onDestroy")
        sceneViewManager?.onDestroy()
        reportGroupCardDestroyStatistics()
    }

    /**
     * Only ACTION_DOWN reaches the view manager; moves and ups from the host are dropped.
     */
    override fun dispatchTouchEventFromHost(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            sceneViewManager?.dispatchTouchEventFromHost(event)
        }
    }

    override fun getUIData(): GarsatiaUIData? {
        // No Garsatia UI data is provided by this card type.
        return null
    }

    /**
     * Each view is added only when present. The corner radius from LayoutHelper and the fixed
     * weight of 1.1 are always added.
     */
    override fun getAnimatorParams(): MutableMap<String, Any>? {
        return mutableMapOf<String, Any>().apply {
            sceneViewManager?.carouselView?.let {
                put("gcp_recyclerview", it)
            }
            sceneViewManager?.dotsIndicator?.let {
                put("gcp_indicator", it)
            }
            sceneViewManager?.backgroundView?.let {
                put("gcp_background", it)
            }
            put("gcp_smooth_round_rect_radius", LayoutHelper.bottomRadius)
            put("gcp_smooth_round_rect_weight", 1.1f)
        }
    }

    override fun getCardType(): CardCategory {
        return CardCategory.GROUP_CARD
    }

    override fun getCustomConfig(key: String): Any? {
        return sceneViewManager?.getCustomConfig(key)
    }

    override fun getDisplayState(): GroupCardDisplayState {
        val displayState = displayStateMan.value
        GCPLog.info(logTag, "getDisplayState displayState: $displayState")
        return displayState
    }

    override fun getLifeCycleState(): ICardLifecycle.LifeCycleValue {
        val lifeCycleState = sceneViewManager?.lifeCycleState
        GCPLog.info(logTag, "getLifeCycleState lifeCycleState: $lifeCycleState")
        // Unknown when there is no view manager.
        return lifeCycleState ?: ICardLifecycle.LifeCycleValue.Unknown
    }

    override fun getLoadingState(): GroupCardLoadingState {
        val loadingState = loadingStateMan.value
        GCPLog.info(logTag, "getLoadingState loadingState: $loadingState")
        return loadingState
    }

    override fun getMorePopup(): Map<String, String>? {
        return null
    }

    override fun getPopupItems(): Popup? {
        GCPLog.info(logTag, "getPopupItems")
        return sceneViewManager?.popupItems
    }

    override fun getTitle(): String {
        // Empty string when there is no plugin context to resolve the scene name.
        return CardGroupReflectUtils.pluginContext?.let {
            sceneNameManager.getSceneName(it)
        } ?: ""
    }

    override fun getView(): View? {
        GCPLog.info(logTag, "getView")
        return sceneViewManager?.rootView
    }

    override fun initCarouselViews(
        itemList: List<CardStackItem>,
        focusIndex: Int,
        updateDots: Boolean,
        dotsAnim: Boolean
    ) {
        GCPLog.debug(logTag, "initCarouselViews, " +
                "itemList:${itemList.size}, focusIndex:$focusIndex, " +
                "updateDots:$updateDots, dotsAnim:$dotsAnim")
        // Prepares the carousel, fills it, then marks it not cleared, reversing what
        // clearCarouselViews set.
        sceneViewManager?.prepareCarousel()
        sceneViewManager?.initCarouselViews(itemList, focusIndex, updateDots)
        sceneViewManager?.setCarouselCleared(false)
    }

    override fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? {
        return sceneViewManager?.invokeMethod(methodName, params)
    }

    override fun isSupportFeature(featureKey: String): Boolean {
        // "stackOpen" is the only feature key reported as supported.
        return when (featureKey) {
            "stackOpen" -> {
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onItemChangeAnimationEnd() {
        GCPLog.debug(logTag, "onItemChangeAnimationEnd")
        sceneViewManager?.onItemChangeAnimationEnd()
    }

    override fun onPopupStateChange(isPopup: Boolean) {
        GCPLog.info(logTag, "onPopupStateChange, isPopup:$isPopup")
        // Forwarded only when the launcher does not support stack open.
        if (!LayoutHelper.launcherSupportStackOpen) {
            sceneViewManager?.onPopupStateChange(isPopup)
        }
    }

    override fun onSizeChange(width: Int, height: Int) {
        GCPLog.info(logTag, "onSizeChange, width=$width,height=$height")
        val cardSize = LayoutHelper.getOriginSize()
        // Ignores sizes equal to the stored origin size, e.g. stored (300, 200) and a call with
        // (300, 200) does nothing; any other size is stored and passed on.
        if (width != cardSize.first || height != cardSize.second) {
            LayoutHelper.updateOriginSize(width, height)
            sceneViewManager?.onSizeChange(width, height)
        }
    }

    override fun onSubscribe() {
        GCPLog.info(logTag, "onSubscribe")
        sceneViewManager?.onSubscribe()
    }

    override fun onUnsubscribe() {
        GCPLog.info(logTag, "onUnsubscribe")
        sceneViewManager?.onUnsubscribe()
    }

    override fun openStack(openStackType: String) {
        GCPLog.debug(logTag, "openStack, openStackType:$openStackType")
        // Opens the stack with position 0 and offset 0f.
        sceneViewManager?.openStack(openStackType, 0, 0f)
    }

    override fun playAnimation(animAction: AnimAction) {
        sceneViewManager?.playAnimation(animAction)
    }

    /**
     * The first refresh while dragging is skipped and returns false, unless some child had empty
     * ui data. Example: isDrag true, first call, isUiDataNull false gives false and clears
     * isFirstRefresh; the next call refreshes if refreshEnable is true and returns true.
     */
    override fun refresh(): Boolean {
        GCPLog.info(logTag, "refresh, isDrag:$isDrag, " +
                "isFirstRefresh:$isFirstRefresh, refreshable:$refreshEnable")
        return when {
            isDrag && isFirstRefresh && !isUiDataNull -> {
                isFirstRefresh = false
                false
            }
            refreshEnable -> {
                sceneViewManager?.refresh()
                true
            }
            else -> false
        }
    }

    /**
     * Sets the flag, detaches from the scene manager, releases the view manager and drops
     * references, then resets shared singletons and settings, with OFF for used state and -1 for
     * position. StatusHelper is cleared on the main thread.
     */
    override fun release() {
        GCPLog.info(logTag, "release")
        hasRelease = true
        sceneManager?.unregister(this, sceneSupportChangedListener)
        sceneViewManager?.release()
        sceneNameManager.clear()
        groupCardInfo = null
        sceneViewManager = null
        BroadcastReceiverUtil.reset()
        LayoutHelper.resetIncludeIndicatorSize()
        ScreenshotCache.unregister(groupCardTimestamp)
        RemoveFeatureSettings.instance.putInt(CardGroupSdk.appContext, GROUP_CARD_USED_STATE, GROUP_CARD_USED_STATE_OFF)
        RemoveFeatureSettings.instance.putInt(CardGroupSdk.appContext, GROUP_CARD_COMPONENT_POS, -1)

        // Uses the same check as init, so only objects init created are torn down here.
        if (SdkVersionUtil.isSdkUnder129()) {
            cardExecutor?.shutdown()
            sceneManager?.destroy()
            SceneRegistry.release()
        }
        ThreadDispatcher.runOnMain {
            StatusHelper.clear()
        }
    }

    /**
     * Releases only views; the view manager and bound info stay in place.
     */
    override fun releaseView() {
        GCPLog.info(logTag, "releaseView")
        sceneViewManager?.releaseView()
    }

    override fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo>? {
        GCPLog.info(logTag, "getChildCardDataInfo, containScreenShot: $containScreenShot")
        return sceneViewManager?.getChildCardDataInfo(containScreenShot)
    }

    /**
     * Any child with null or empty uiData sets the flag that lets the next drag refresh run, then
     * the data is turned into scenes that update existing ones.
     */
    override fun setChildCardDataInfo(data: List<GroupChildCardDataInfo>) {
        GCPLog.info(logTag, "setChildCardDataInfo, data: $data")
        data.forEach { childCardDataInfo ->
            if (childCardDataInfo.uiData.isNullOrEmpty()) {
                isUiDataNull = true
            }
        }
        sceneManager?.queryScenes(data, isDrag) { scene ->
            sceneChangedListener.updateScene(scene)
        }
    }

    override fun setChildCardJumpAction(view: View) {
        GCPLog.info(logTag, "setChildCardJumpAction,view:$view")
        sceneViewManager?.setChildCardJumpAction(view)
    }

    /**
     * A position that differs from the shared component position reloads the scene, e.g. 0 to 1
     * reloads while 1 to 1 does not. The new position is then stored here, in the shared util and
     * in settings.
     */
    override fun setCurrentLocation(position: Int) {
        GCPLog.debug(logTag, "setCurrentLocation,page:$position")
        if (BroadcastReceiverUtil.componentPos != position) {
            sceneManager?.reloadScene()
        }
        page = position
        BroadcastReceiverUtil.componentPos = position
        RemoveFeatureSettings.instance.putInt(CardGroupSdk.appContext, GROUP_CARD_COMPONENT_POS, position)
    }

    override fun setDrawPicForDrag(isDrawPicForDrag: Boolean) {
        GCPLog.info(logTag, "setDrawPicForDrag, isDrawPicForDrag: $isDrawPicForDrag")
        sceneViewManager?.setDrawPicForDrag(isDrawPicForDrag)
    }

    override fun setGap(gap: Int) {
        // Only updates the shared layout gap; the view manager is not notified.
        if (LayoutHelper.gap == gap) {
            return
        }
        LayoutHelper.gap = gap
    }

    override fun setIsBright(isBright: Boolean) {
        GCPLog.info(logTag, "setIsBright, isBright=$isBright")
        sceneViewManager?.setIsBright(isBright)
    }

    /**
     * A new margin updates the stored value, the layout border width and the view manager; a
     * repeated value does nothing.
     */
    override fun setMargin(margin: Int) {
        if (this.margin == margin) {
            return
        }
        this.margin = margin
        LayoutHelper.borderWidth = margin
        sceneViewManager?.setMargin(margin)
    }

    override fun setRefreshable(refreshable: Boolean) {
        GCPLog.info(logTag, "setRefreshable, refreshable: $refreshable")
        // The state change is wrapped in a trace section for profiling.
        TraceHelper.beginSection("GroupCardWrapper.setRefreshable", true)
        refreshEnable = refreshable
        sceneViewManager?.setRefreshable(refreshable)
        TraceHelper.endSection(true)
    }

    /**
     * Only item state 2 opens a menu; other states answer callback(0). A missing scene wrapper or
     * one without children answers callback(1). Otherwise popup entries come from every child with
     * card info, and the feedback config with code "001" is used from a master child, or failing
     * that from the chosen first child.
     */
    override fun showActionMenu(item: CardStackItem, callback: (Int) -> Unit) {
        GCPLog.debug(logTag, "showActionMenu item:$item")
        when (item.state) {
            2 -> {
                val sceneWrapper = sceneViewManager?.findSceneWrapper(item.id)
                if (sceneWrapper != null) {
                    val childrenCardList = sceneWrapper.childCardWrappers
                    if (childrenCardList.isEmpty()) {
                        GCPLog.warn(logTag, "showActionMenu childrenCardList is empty")
                        callback(1)
                    } else {
                        var feedbackConfig: FeedbackConfig? = null
                        val popupList = mutableListOf<StatisticData>()
                        // Statistics ids fall back to -1 when nothing is bound.
                        val cardId = groupCardInfo?.cardViewInfo?.hostId ?: -1
                        val entranceType = groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1
                        var hasMasterChild = false
                        childrenCardList.forEach { child ->
                            child.childCardInfo?.let { childCard ->
                                val cardLevel = if (SdkVersionUtil.isSupportVersion(SDK_1_2_10) &&
                                    childCard.serviceInfo != null) {
                                    childCard.serviceInfo?.serviceLevel
                                } else {
                                    null
                                }
                                // For a child whose level is master, its feedback config with code
                                // 001 is used and the first-child lookup below is skipped.
                                if (cardLevel == "master") {
                                    feedbackConfig = childCard.serviceInfo?.buildFeedback()
                                        ?.feedbackConfig?.find { config ->
                                            config.code == "001"
                                        }
                                    hasMasterChild = true
                                }
                            }
                        }
                        // Without a master child: among several children the first at position 2
                        // is used, and there is no config if none is there; a single child is used
                        // as-is.
                        if (!hasMasterChild) {
                            var firstChildWrapper: GroupChildCardWrapper? = null
                            if (childrenCardList.size > 1) {
                                for (wrapper in childrenCardList) {
                                    if (wrapper.position == 2) {
                                        firstChildWrapper = wrapper
                                        break
                                    }
                                }
                            } else if (childrenCardList.size == 1) {
                                firstChildWrapper = childrenCardList[0]
                            }
                            GCPLog.debug(logTag,
                                "showActionMenu firstChildWrapper:${firstChildWrapper}")
                            firstChildWrapper?.childCardInfo?.let { card ->
                                feedbackConfig = card.serviceInfo
                                    ?.buildFeedback()
                                    ?.feedbackConfig?.find { feedbackConfig: FeedbackConfig ->
                                        feedbackConfig.code == "001"
                                    }
                            }
                        }
                        // Each child's position is passed as its card form type.
                        childrenCardList.forEach { wrapper ->
                            val cardFormType = wrapper.position
                            wrapper.childCardInfo?.let {
                                popupList.add(createChildCardData(cardId, entranceType, cardFormType, it))
                            }
                        }
                        // When no child has card info, the menu is skipped and the callback gets
                        // 0.
                        if (popupList.isEmpty()) {
                            callback(0)
                        } else {
                            feedbackConfig?.let {
                                showTurnOffReminderFeedback(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext,
                                    it, popupList, decisionProxy) { result -> callback(result as? Int ?: 0) }
                            } ?: run {
                                ZeroIndexCallback(callback).invoke()
                            }
                        }
                    }
                } else {
                    GCPLog.warn(logTag, "showActionMenu sceneWrapper is null")
                    callback(1)
                }
            }
            else -> {
                callback(0)
            }
        }
    }

    /**
     * Needs the plugin context; without it nothing is shown. A non-empty message is shown as
     * given. A null or empty message is replaced by the default remove-service text, unless sell
     * mode is on, in which case nothing is shown.
     */
    override fun showToast(message: String?) {
        val context = CardGroupReflectUtils.pluginContext ?: run {
            GCPLog.warn(logTag, "showToast pluginContext is null")
            return
        }
        when {
            !message.isNullOrEmpty() -> {
                showToastBySnackBar(message)
            }
            StatusHelper.getSellModeStatus(context) -> {
                GCPLog.warn(logTag, "showToast is SellMode")
            }
            else -> {
                val defaultMessage = context.getString(GroupCardResIdsF.GROUP_CARD_REMOVE_SERVICE)
                showToastBySnackBar(defaultMessage)
            }
        }
    }

    /**
     * Only sets the flag.
     */
    override fun startGroupCardExposure() {
        GCPLog.debug(logTag, "startGroupCardExposure")
        startGroupCardExposure = true
    }
}
