/*
 * Keeps the scenes of one group card in step with what the host sends and with the carousel view
 * that shows them. Scene data comes in through addScene, updateScene, replaceScenes and
 * removeScenes, which are posted to the main thread. There a SceneWrapper is made or reused for
 * each scene key, the wrappers are sorted by index and then by score, and bindCarousel hands them
 * to a GroupCardView that is only made when first needed. Removed wrappers wait in
 * sceneWrapperToRemoveMap until a delayed SceneHandler message releases them. The same handler
 * turns either the awaited first frame or a timeout into the host's onLoadFinished call.
 * Lifecycle, drag, touch, size and refresh calls are passed on to each wrapper or child card, and
 * FocusManager picks which scene the carousel shows in front.
 */
package app.searchbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import app.groupcard.broadcast.ThemedContextHelper
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.sceneview.CardEventListener
import app.upk.dao.StackCarouselItem
import com.oplus.groupcard.plugin.utils.GCPLog
import executor.CardLoadExecutor
import focus.FocusCallback
import focus.FocusManager
import focus.SteadyStateTrigger
import garsatia.app.ICardLifecycle
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.stack.CardStackItem
import garsatia.appplugin.groupcard.GroupCardView
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.childcard.CardRadiusListener
import garsatia.appplugin.groupcard.getPopup
import garsatia.appplugin.groupcard.scene.SceneNameManager
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView
import helper.ContextHelper
import state.StateHolder
import statistics.CardExposure.TriggerType2
import util.MapUtils
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows the scenes of a group card: one [SceneWrapper] per scene, its view in the group card's
 * carousel, the loading state of the scenes as one card state, the focus between scenes and the
 * host's lifecycle and settings handed on to the scenes and their cards.
 */
class SceneViewManager(
    private val context: Context,
    private val cardCreator: ICardCreator,
    val groupCardInfo: GroupCardInfo,
    private val decisionProxy: IServiceDecisionProxy,
    cardExecutor: CardLoadExecutor?,
    private val displayStateMan: StateHolder<GroupCardDisplayState>,
    private val loadingStateMan: StateHolder<GroupCardLoadingState>,
    private val groupCardTimestamp: Long,
) {
    /**
     * Carries the group card's timestamp so that the logs of several managers alive at once can be
     * told apart; SceneHandler and BlurAttachListener log under it too.
     */
    val tag = "SceneViewManager[$groupCardTimestamp]"

    /**
     * Bound to the main looper, so every message it handles runs on the same thread that changes
     * the scene maps. It holds this manager, and release() drops all of its pending messages.
     */
    val mainHandler: Handler = SceneHandler(this, Looper.getMainLooper())

    /**
     * When the caller passes no executor, one is made and started here. Only that one is shut down
     * by release(), because ownsExecutor records which case applies.
     */
    private val executor: CardLoadExecutor = cardExecutor ?: CardLoadExecutor().also { it.start() }
    private val ownsExecutor = cardExecutor == null

    /** The scenes shown, by scene key, in the order they came. Changed on the main thread only. */
    val sceneWrapperMap = LinkedHashMap<String, SceneWrapper>()

    /** Scenes taken away, kept until the card has settled so their views can still be drawn. */
    val sceneWrapperToRemoveMap = LinkedHashMap<String, SceneWrapper>()

    /**
     * Made on first use, either by the group card view or by the first scene wrapper, so both
     * share one themed context.
     */
    private val themedContext: Context by lazy { ThemedContextHelper.createThemedContext(context) }

    /**
     * Made lazily by obtainGroupCardView and set back to null by releaseView and release. A later
     * obtainGroupCardView makes a fresh view and binds the current scenes to it.
     */
    internal var groupCardView: GroupCardView? = null
        private set

    private var sceneStateListener: SceneStateListener? = null
    private var sceneNameManager: SceneNameManager? = null

    /**
     * The main-thread lifecycle calls write this, and so do onSubscribe and onUnsubscribe, which
     * run on whatever thread calls them; volatile makes the latest value visible to readers on
     * other threads.
     */
    @Volatile
    var lifeCycleState: ICardLifecycle.LifeCycleValue = ICardLifecycle.LifeCycleValue.Unknown
        private set

    /** Set once the host was told the card finished loading; a later first frame tells it no more. */
    @Volatile
    var refreshLocked = false

    /** While a no-permission scene shows, it refreshes even while the carousel slides. */
    var isShowNoPermission = false
        /**
         * Recomputed from every scene on each scene state change. setRefreshable and the
         * MSG_REFRESH_ENABLE branch read it, so refresh stays on while such a scene is present.
         */
        private set

    /**
     * The host's refresh switch. New wrappers take it when they are created, and isUpdateBlocked
     * reports false for it.
     */
    private var launcherRefreshEnable = true
    /**
     * While true, bindCarousel leaves the carousel as the host left it. initCarouselViews sets it
     * back to false.
     */
    private var carouselCleared = false
    /**
     * True between onShow and setCarouselVisible. Scenes added in that time are shown at once, and
     * a switch to a scene counts as an exposure only then.
     */
    private var isShowing = false
    private var isDrawPicForDrag = false
    private var currentSceneKey: String? = null
    private var jumpActionView: View? = null
    /**
     * Sets, so a scene or service seen several times during one showing counts once. onShow
     * empties both.
     */
    private val exposedSceneKeys = LinkedHashSet<String>()
    private val exposedServiceKeys = LinkedHashSet<String>()

    /**
     * Given to every scene wrapper. It forwards a request to open a pocket to the host as
     * METHOD_OPEN_POCKET, with the view, the corner radii and the items under fixed keys.
     */
    private val pocketViewCallback = CardRadiusListener { view, radii, items ->
        GCPLog.info(tag, "open pocket of $items")
        groupCardInfo.groupCardCallback.invokeMethod(
            METHOD_OPEN_POCKET, mapOf("view" to view, "cornerRadii" to radii, "items" to items)
        )
    }

    /**
     * Decides which scene the carousel should put in front; its callback answers with the current
     * sorted scenes and moves the carousel.
     */
    private val focusManager = FocusManager(groupCardTimestamp, object : FocusCallback {
        // Read afresh on each access, so the focus manager always sees the current scenes in
        // carousel order.
        override val sceneList: List<SceneData>
            get() = sortedWrappers().map { it.sceneData }

        override fun updateFocus(sceneData: SceneData?, refreshRequest: Boolean, isSwitchHome: Boolean) {
            // The focus manager may call from any thread, while the carousel and currentSceneKey
            // are main-thread state.
            ThreadDispatcher.runOnMain {
                if (sceneData != null) {
                    GCPLog.info(tag, "updateFocus to ${sceneData.key}, home=$isSwitchHome")
                    bindCarousel(sceneData.key, true)
                } else {
                    // With no scene to focus, the carousel is rebound without animation around the
                    // current scene, or around NO_SCENE when none was set yet.
                    bindCarousel(currentSceneKey ?: NO_SCENE, false)
                }
            }
        }
    })

    /**
     * Installed on the group card view when that view is created, so these callbacks begin only
     * after obtainGroupCardView has run.
     */
    private val cardEventListener = object : CardEventListener {
        override fun onStackCleared(sceneKey: String) {
            GCPLog.info(tag, "onStackCleared $sceneKey")
            stackCacheManager()?.clear()
        }

        override fun onEnableChange(enabled: Boolean) {
            // Edit mode is the inverse of the enabled flag: when the stack is disabled, each scene
            // goes into edit mode.
            sceneWrapperMap.values.forEach { it.setEditMode(!enabled) }
        }

        // A key counts as dismissed exactly while its wrapper waits in sceneWrapperToRemoveMap; a
        // null key never does.
        override fun isItemDismissed(key: String?): Boolean = key != null && sceneWrapperToRemoveMap.containsKey(key)

        override fun onItemRemoved(serviceId: String) {
            GCPLog.info(tag, "onItemRemoved $serviceId")
        }

        override fun onCarouselSwitchEnd(serviceId: String, triggerType: TriggerType2) {
            // The id is looked up as a scene key, and an id with no matching scene is ignored by
            // onSceneSwitched.
            onSceneSwitched(serviceId)
        }

        override fun onSwipeEnabled(enabled: Boolean) {
            // Focus changes are paused for as long as swiping is off. Turning swiping back on
            // posts MSG_REFRESH_ENABLE, so the handler works out afresh whether the scenes may
            // refresh.
            focusManager.setFocusPaused(!enabled)
            if (enabled) mainHandler.sendEmptyMessage(MSG_REFRESH_ENABLE)
        }

        override fun onInterceptTouch(event: MotionEvent) {
            // Touches count as activity for the focus manager's steady-state timing.
            focusManager.updateSteadyState()
        }
    }

    /**
     * Reading this makes the group card view if it does not exist yet, so it is not null in
     * practice.
     */
    val rootView: View?
        get() = obtainGroupCardView()

    val carouselView: MultiCarouselView?
        get() = groupCardView?.getCarouselView()

    val dotsIndicator: DotsIndicator?
        get() = groupCardView?.getIndicator()

    val backgroundView: View?
        get() = groupCardView?.getBlurBackgroundView()

    /** The keys of the scenes that loaded. */
    val loadedSceneKeys: List<String>
        get() = sceneWrapperMap.values.filter { it.isReady() }.map { it.sceneData.key }

    val availablePageCount: Int
        get() = sceneWrapperMap.size

    val exposurePageCount: Int
        get() = exposedSceneKeys.size

    /**
     * Counts the child cards in every scene's UI data, whether or not they were ever shown.
     */
    val availableServiceCount: Int
        get() = sceneWrapperMap.values.sumOf { it.sceneData.groupCardUIData.childCards.size }

    val exposureServiceCount: Int
        get() = exposedServiceKeys.size

    /**
     * Comes from currentScene, so with no current key it falls back to the first scene in sorted
     * order.
     */
    val sceneId: Long?
        get() = currentScene()?.sceneData?.sceneId

    val contentId: Long?
        get() = currentScene()?.sceneData?.contentId

    val popupItems: Popup?
        get() = runCatching {
            getPopup(
                context, null, false, decisionProxy, null, groupCardInfo.cardViewInfo, null, -1, sceneId
            )
        }.onFailure { GCPLog.warn(tag, "popupItems error: $it") }.getOrNull()

    private fun obtainGroupCardView(): GroupCardView {
        // At most one view exists at a time; later calls return the same one.
        groupCardView?.let { return it }
        return GroupCardView(themedContext).also { view ->
            GCPLog.info(tag, "create group card view")
            view.setStackListener(cardEventListener)
            // The host blurs behind the card's background once it is on screen.
            view.getBlurBackgroundView()?.let { it.addOnAttachStateChangeListener(BlurAttachListener(it, this)) }
            // Must be set before bindCarousel, which returns early while groupCardView is null.
            // Scenes added before the view existed are bound here.
            groupCardView = view
            bindCarousel(currentSceneKey ?: NO_SCENE, false)
        }
    }

    private fun stackCacheManager() = groupCardView?.getCarouselView()?.stackCacheManager

    /**
     * A current key whose scene has since been removed finds nothing in the map and falls through
     * to the first sorted scene, the same as no key at all.
     */
    private fun currentScene(): SceneWrapper? = currentSceneKey?.let { sceneWrapperMap[it] } ?: sortedWrappers().firstOrNull()

    /**
     * Sorted by ascending index, with the higher score first on ties. For example, (index 1),
     * (index 0, score 5) and (index 0, score 9) become (0, 9), (0, 5), (1). The sort is stable, so
     * a full tie keeps map order.
     */
    private fun sortedWrappers(): List<SceneWrapper> =
        sceneWrapperMap.values.sortedWith(ScoreTieComparator(IndexAscComparator()))

    private fun forEachScene(action: (SceneWrapper) -> Unit) {
        // Iterates a copy, so an action that changes sceneWrapperMap cannot disturb the loop.
        sceneWrapperMap.values.toList().forEach(action)
    }

    private fun runOnMain(block: () -> Unit) = ThreadDispatcher.runOnMain { block() }

    fun setSceneStateListener(listener: SceneStateListener) {
        sceneStateListener = listener
    }

    fun setSceneNameManager(nameManager: SceneNameManager) {
        sceneNameManager = nameManager
    }

    fun setHostContext(hostContext: Context) {
        ContextHelper.setHostContext(hostContext)
        // Makes the group card view if needed, so the host context reaches it even before any
        // scene arrives.
        obtainGroupCardView().setHostContext(hostContext)
    }

    /**
     * The wrapper reports its state back through onSceneStateChanged. Its view is cached in the
     * stack only if the group card view already exists.
     */
    private fun createSceneWrapper(scene: SceneData): SceneWrapper =
        SceneWrapper(
            themedContext, scene, groupCardInfo, cardCreator, decisionProxy, executor, groupCardTimestamp,
            pocketViewCallback, ::onSceneStateChanged,
        ).also { wrapper ->
            wrapper.setRefreshEnable(launcherRefreshEnable)
            stackCacheManager()?.cacheItemView(scene, wrapper.sceneView)
        }

    private fun onSceneStateChanged(sceneWrapper: SceneWrapper, state: SceneState) {
        // Wrappers may report from a loading thread; the handler messages and listener calls below
        // belong on the main thread.
        runOnMain {
            // Restarts the first-frame timeout only when one is pending, so it counts from the
            // latest scene that began loading. If the timeout was armed at 0 ms and a scene starts
            // loading at 2000 ms, it now fires at 5000 ms.
            if (state == SceneState.STATE_LOADING && mainHandler.hasMessages(MSG_FIRST_FRAME_TIMEOUT)) {
                mainHandler.removeMessages(MSG_FIRST_FRAME_TIMEOUT)
                mainHandler.sendEmptyMessageDelayed(MSG_FIRST_FRAME_TIMEOUT, FIRST_FRAME_TIMEOUT)
            }
            // Checks all scenes, so the flag drops back to false once no remaining scene needs
            // permission.
            isShowNoPermission = sceneWrapperMap.values.any { it.sceneData.isNoPermissionScene() }
            sceneStateListener?.onLoadingStateChanged(sceneWrapper, state)
        }
    }

    fun addScene(scene: SceneData) = runOnMain {
        // A known key only reloads its wrapper, keeping its view and cards.
        val existing = sceneWrapperMap[scene.key]
        if (existing != null) {
            existing.load(scene)
        } else {
            obtainGroupCardView()
            // A scene that comes back before its pending release gets its old wrapper back. This
            // removes it from the release queue, so the later MSG_RELEASE_PENDING no longer
            // releases it.
            val wrapper = sceneWrapperToRemoveMap.remove(scene.key) ?: createSceneWrapper(scene)
            sceneWrapperMap[scene.key] = wrapper
            stackCacheManager()?.cacheItemView(scene, wrapper.sceneView)
            wrapper.load(scene)
            // A scene added while the card is hidden is shown by the next onShow.
            if (isShowing) wrapper.show()
        }
        // Passing the added key rebinds the carousel with that scene in front, animated.
        onScenesChanged(scene.key)
    }

    fun updateScene(scene: SceneData) = runOnMain {
        // When no wrapper exists for the key, the update is handled as an add.
        sceneWrapperMap[scene.key]?.load(scene) ?: addScene(scene)
    }

    /**
     * Keys with no wrapper are skipped. Even an empty list rebinds the carousel and schedules a
     * release.
     */
    fun removeScenes(sceneList: List<SceneData>) = runOnMain {
        sceneList.forEach { scene ->
            sceneWrapperMap.remove(scene.key)?.let { wrapper ->
                sceneWrapperToRemoveMap[scene.key] = wrapper
                // The wrapper is hidden but not released, so its view can still be drawn and can
                // be reused by addScene until MSG_RELEASE_PENDING fires.
                wrapper.hide()
                sceneStateListener?.onLoadingStateChanged(wrapper, SceneState.STATE_REMOVED)
            }
        }
        // NO_SCENE rebinds the remaining scenes without changing currentSceneKey.
        onScenesChanged(NO_SCENE)
        // Release waits RELEASE_DELAY (1000 ms) so the carousel can finish with the removed views
        // first.
        mainHandler.sendEmptyMessageDelayed(MSG_RELEASE_PENDING, RELEASE_DELAY)
    }

    /** Makes [sceneList] the scenes of the card: the others go, new ones come, the rest load again. */
    fun replaceScenes(sceneList: List<SceneData>) = runOnMain {
        // With current scenes {a, b} and sceneList [b, c], a is removed, b reloads through
        // addScene and c is added.
        val keys = sceneList.map { it.key }.toSet()
        removeScenes(sceneWrapperMap.values.map { it.sceneData }.filterNot { it.key in keys })
        sceneList.forEach { addScene(it) }
        // The focus manager receives the list as given, not the sorted one.
        focusManager.onSceneListUpdated(sceneList)
    }

    /** The scenes load afresh: the pending focus changes are dropped. */
    fun refreshScenes() = runOnMain {
        focusManager.resetTrigger()
    }

    fun updateServiceList(serviceKeys: List<String>) {
        focusManager.onServiceListUpdated(serviceKeys)
    }

    /**
     * Updates are blocked while the host has switched refresh off or while the stack edit view is
     * open.
     */
    fun isUpdateBlocked(): Boolean = !launcherRefreshEnable || groupCardView?.isStackEditViewOpen == true

    private fun onScenesChanged(changedKey: String) {
        val sorted = sortedWrappers()
        // The listener gets the new sorted list before the carousel is rebound.
        sceneStateListener?.onSceneListChanged(sorted)
        bindCarousel(changedKey, true)
    }

    /** Shows the scenes in the carousel, [sceneKey] in front when it is one of them. */
    private fun bindCarousel(sceneKey: String, enableAnimate: Boolean) {
        // With no view yet, nothing is bound; obtainGroupCardView binds once it creates the view.
        val view = groupCardView ?: return
        if (carouselCleared) {
            GCPLog.info(tag, "bindCarousel skipped, the host cleared the carousel")
            return
        }
        // Every item is built in sorted order with the same STATE_SCENE_PAGE state, and each
        // scene's view is cached again so the stack can find it by scene.
        val items = sortedWrappers().map { wrapper ->
            stackCacheManager()?.cacheItemView(wrapper.sceneData, wrapper.sceneView)
            StackCarouselItem(wrapper.sceneData.key, STATE_SCENE_PAGE, wrapper.sceneData)
        }
        // NO_SCENE or a key that is not among the items leaves currentSceneKey unchanged. The view
        // still receives the key as it was passed.
        if (sceneKey != NO_SCENE && items.any { it.id == sceneKey }) currentSceneKey = sceneKey
        view.bindSceneViews(items, sceneKey, enableAnimate)
    }

    fun bindCarouselList(itemList: List<CardStackItem>, focusIndex: Int) = runOnMain {
        // Unlike bindCarousel, this ignores carouselCleared and does not change currentSceneKey.
        val view = groupCardView ?: return@runOnMain
        // Items whose id has no wrapper are dropped before focusIndex is applied. With [x, a, b],
        // where x is unknown, and focusIndex 1, the kept list is [a, b] and b gets focus.
        val items = itemList.mapNotNull { item -> sceneWrapperMap[item.id]?.let { StackCarouselItem(item.id, item.state, it.sceneData) } }
        // An index outside the kept list focuses NO_SCENE.
        val focusKey = items.getOrNull(focusIndex)?.id ?: NO_SCENE
        view.bindSceneViews(items, focusKey, false)
    }

    fun prepareCarousel() {
        obtainGroupCardView()
    }

    fun initCarouselViews(itemList: List<CardStackItem>, focusIndex: Int, updateDots: Boolean) {
        GCPLog.debug(tag, "initCarouselViews size=${itemList.size}, focus=$focusIndex, updateDots=$updateDots")
        // Clears the flag first so that later bindCarousel calls work again after a host clear.
        carouselCleared = false
        bindCarouselList(itemList, focusIndex)
    }

    fun clearCarouselViews() = runOnMain {
        // Drops the stack's cached item views; the scenes and their wrappers remain.
        stackCacheManager()?.clear()
    }

    fun setCarouselCleared(cleared: Boolean) {
        carouselCleared = cleared
    }

    fun findSceneWrapper(id: String): SceneWrapper? = sceneWrapperMap[id]

    private fun onSceneSwitched(sceneKey: String) {
        // Ids that are not scene keys, such as ids for scenes already removed, are ignored.
        val wrapper = sceneWrapperMap[sceneKey] ?: return
        GCPLog.info(tag, "scene switched to $sceneKey")
        currentSceneKey = sceneKey
        wrapper.updateStartTime()
        // Switches while the card is hidden are not counted as exposures; onShow records the scene
        // in front when the card shows again.
        if (isShowing) recordExposure(wrapper)
        // The focus manager treats the scene the user switched to as the new home scene.
        focusManager.updateHomeScene(wrapper)
    }

    private fun recordExposure(wrapper: SceneWrapper) {
        exposedSceneKeys.add(wrapper.sceneData.key)
        // Child cards without a service id are not counted.
        wrapper.childCardWrappers.forEach { child ->
            child.childCardInfo?.serviceInfo?.serviceId?.let { exposedServiceKeys.add(it) }
        }
    }

    fun updateSceneWrapperState(sceneWrapper: SceneWrapper) {
        // Reports the wrapper's present state again without waiting for it to change.
        sceneStateListener?.onLoadingStateChanged(sceneWrapper, sceneWrapper.state)
    }

    /** Releases the scenes taken away, unless the stack edit view still shows them. */
    fun triggerReleasePending() {
        // While the edit view is open, the check repeats every RELEASE_DELAY until it closes, so
        // the view never loses scenes it still shows.
        if (groupCardView?.isStackEditViewOpen == true) {
            mainHandler.sendEmptyMessageDelayed(MSG_RELEASE_PENDING, RELEASE_DELAY)
            return
        }
        sceneWrapperToRemoveMap.values.forEach { wrapper ->
            stackCacheManager()?.removeItemView(wrapper.sceneData)
            wrapper.release()
        }
        // The map is emptied only after every wrapper has been released.
        sceneWrapperToRemoveMap.clear()
    }

    fun isSliding(): Boolean = groupCardView?.isScrolling == true

    fun isLauncherRefreshEnabled(): Boolean = launcherRefreshEnable

    fun setInternalRefreshStatic(enable: Boolean) {
        // Applies the flag to all scenes; each wrapper decides itself how it stops or resumes
        // refreshing.
        forEachScene(RefreshSceneAction(enable))
    }

    /**
     * Whether the first frame named by [frameTag] is the one the card waits for: its first scene that is not a local
     * one, whose seedling cards made the card ask the host to tell it of their first frame.
     */
    fun checkLoadFinishedStatic(frameTag: String): Boolean =
        frameTag == (sceneWrapperMap.values.firstOrNull { !it.sceneData.isLocalScene() }?.sceneData?.key ?: frameTag)

    /** At least one scene loaded. */
    fun isLoadSuccess(): Boolean = sceneWrapperMap.values.any { it.isReady() }

    /** Every scene failed. */
    fun isLoadFail(): Boolean = sceneWrapperMap.isNotEmpty() && sceneWrapperMap.values.all { it.isFailed() }

    /** The host is asked to wait for the first frame of the seedling cards, at most a while. */
    fun onGroupCardReady() {
        // Unlocks, so the first frame awaited after this call can report the load. The earlier
        // timeout is removed first, so exactly one FIRST_FRAME_TIMEOUT (3000 ms) is pending.
        refreshLocked = false
        mainHandler.removeMessages(MSG_FIRST_FRAME_TIMEOUT)
        mainHandler.sendEmptyMessageDelayed(MSG_FIRST_FRAME_TIMEOUT, FIRST_FRAME_TIMEOUT)
    }

    fun onLoadFinished() {
        // Locks before anything else can report, so neither a late first frame nor the cancelled
        // timeout tells the host a second time.
        refreshLocked = true
        mainHandler.removeMessages(MSG_FIRST_FRAME_TIMEOUT)
    }

    /** The card has settled: the scenes taken away can go now. */
    fun onBindTimeout() {
        // Each call pushes the release back, so the removed scenes go RELEASE_DELAY after the last
        // call.
        mainHandler.removeMessages(MSG_RELEASE_PENDING)
        mainHandler.sendEmptyMessageDelayed(MSG_RELEASE_PENDING, RELEASE_DELAY)
    }

    fun onSupportMultiSceneChanged(supportMultiScene: Boolean) = runOnMain {
        groupCardView?.onSceneSupportChanged(supportMultiScene)
    }

    private fun childCards() = sceneWrapperMap.values.flatMap { it.childCardWrappers }

    /** The host's message to the card's handler (e.g. the first frame that it was asked to wait for, tagged). */
    fun sendMessage(what: Int, msg: String) {
        // The message reaches SceneHandler on the main thread with msg as its obj; the branch
        // taken depends on what.
        mainHandler.obtainMessage(what, msg).sendToTarget()
    }

    fun replyMessage(clientId: Int, msg: String) {
        // Goes to the card of every child of every scene; children without a card are skipped.
        childCards().forEach { it.getCard()?.replyMessage(clientId, msg) }
    }

    fun replyMessage(clientId: Int, msg: String, map: Map<String, Any>?) {
        GCPLog.debug(tag, "replyMessage $clientId with ${map?.keys}")
        replyMessage(clientId, msg)
    }

    /**
     * The first non-null answer wins, searched in scene insertion order and then child order.
     */
    fun getCustomConfig(key: String): Any? = childCards().firstNotNullOfOrNull { it.getCard()?.getCustomConfig(key) }

    fun invokeMethod(methodName: String, params: Map<String, Any?>?): Any? {
        GCPLog.info(tag, "invokeMethod $methodName is not handled, params=${params?.keys}")
        return null
    }

    fun onCreate() = runOnMain {
        // Only scenes present now are started; scenes added later are not started by this.
        lifeCycleState = ICardLifecycle.LifeCycleValue.Create
        forEachScene(StartSceneAction)
    }

    fun onShow() = runOnMain {
        isShowing = true
        lifeCycleState = ICardLifecycle.LifeCycleValue.Resume
        // Exposure counts cover a single showing, so both sets start empty each time the card is
        // shown.
        exposedSceneKeys.clear()
        exposedServiceKeys.clear()
        groupCardView?.onShow()
        forEachScene(ShowSceneAction)
        // No switch event comes for the scene already in front, so it is recorded here directly.
        currentScene()?.let { recordExposure(it) }
        focusManager.onShow()
    }

    /** The card is hidden: the scenes pause and the carousel shows its page without indicator. */
    fun setCarouselVisible() = runOnMain {
        // Clearing the flag first stops exposures from being counted by switches that arrive while
        // the card is hidden.
        isShowing = false
        lifeCycleState = ICardLifecycle.LifeCycleValue.Pause
        groupCardView?.onHide()
        forEachScene(HideSceneAction)
        focusManager.onHide()
    }

    fun onDestroy() = runOnMain {
        lifeCycleState = ICardLifecycle.LifeCycleValue.Destroy
        // Scenes are stopped but stay in the map; release() is what frees them.
        forEachScene(StopSceneAction)
    }

    fun onSubscribe() {
        // Runs on the caller's thread, not posted to the main thread, and reaches only child cards
        // that already have a card.
        lifeCycleState = ICardLifecycle.LifeCycleValue.Subscribe
        childCards().forEach { it.getCard()?.onSubscribe() }
    }

    fun onUnsubscribe() {
        lifeCycleState = ICardLifecycle.LifeCycleValue.Unsubscribe
        childCards().forEach { it.getCard()?.onUnsubscribe() }
    }

    fun exitLongPressMode() {
        childCards().forEach { it.getCard()?.exitLongPressMode() }
    }

    fun onDragStart() = runOnMain {
        // Each scene's data is marked first, so the cards see the drag flag when onDragStart
        // reaches them.
        sceneWrapperMap.values.forEach { it.sceneData.isDrag = true }
        childCards().forEach { it.getCard()?.onDragStart() }
    }

    fun onDragEnd(needReplaceChannel: Boolean) = runOnMain {
        sceneWrapperMap.values.forEach { it.sceneData.isDrag = false }
        childCards().forEach { it.getCard()?.onDragEnd(needReplaceChannel) }
    }

    fun dispatchTouchEventFromHost(event: MotionEvent) {
        // Host touches count as activity for focus just as the view's own touches do, and are also
        // passed to each child card.
        focusManager.updateSteadyState()
        childCards().forEach { it.getCard()?.dispatchTouchEventFromHost(event) }
    }

    fun onItemChangeAnimationEnd() {
        groupCardView?.delayExecuteAnimation()
    }

    fun onPopupStateChange(isPopup: Boolean) = runOnMain {
        groupCardView?.onPopupStateChange(isPopup)
        // The popup state also goes to the focus manager's steady-state check, so focus handling
        // can take an open popup into account.
        focusManager.updateSteadyState(isPopup)
    }

    fun onSizeChange(width: Int, height: Int) = runOnMain {
        // Each scene is sized before the group card view asks for a new layout.
        forEachScene(SetSizeSceneAction(width, height))
        groupCardView?.requestLayout()
    }

    /** Opens the stack edit view of the card. */
    fun openStack(openStackType: String, index: Int, velocity: Float) = runOnMain {
        GCPLog.info(tag, "openStack $openStackType at $index, velocity=$velocity")
        // With this set, pending releases and the clear branch of SceneHandler wait until the flag
        // is false again.
        groupCardView?.isStackEditViewOpen = true
    }

    fun playAnimation(animAction: AnimAction) = runOnMain {
        // Only the BACKGROUND target animates the background; every other target animates the
        // carousel.
        when (animAction.target) {
            AnimAction.Target.BACKGROUND -> groupCardView?.animateBackground(animAction)
            else -> groupCardView?.animateCarousel(animAction)
        }
    }

    fun refresh() = runOnMain {
        // Scene views refresh whether or not the card is showing.
        forEachScene { it.refreshView() }
    }

    /**
     * Covers only the current scene's child cards. The UI data bytes are read as UTF-8 text and
     * are null when there is no card or no data. A screenshot is taken only when asked for.
     */
    fun getChildCardDataInfo(containScreenShot: Boolean): List<GroupChildCardDataInfo> =
        (currentScene()?.childCardWrappers ?: emptyList()).map { child ->
            GroupChildCardDataInfo(
                child.childCardIdentity.toIdentityString(),
                child.getCard()?.getUIData()?.data?.let { String(it, Charsets.UTF_8) },
                if (containScreenShot) child.takeScreenshot() else null,
            )
        }

    fun setChildCardJumpAction(view: View) {
        jumpActionView = view
    }

    fun setDrawPicForDrag(isDrawPicForDrag: Boolean) = runOnMain {
        this.isDrawPicForDrag = isDrawPicForDrag
        // The flag is also passed to each scene view, which decides whether to draw a screenshot
        // of itself.
        forEachScene { it.sceneView.setNeedDrawScreenshot(isDrawPicForDrag) }
    }

    fun setIsBright(isBright: Boolean) = runOnMain {
        // The view and every child card get the same flag.
        groupCardView?.setIsBright(isBright)
        childCards().forEach { it.getCard()?.setIsBright(isBright) }
    }

    fun setMargin(margin: Int) = runOnMain {
        // The group card view and each scene view get the same margin.
        groupCardView?.setMargin(margin)
        forEachScene(SetMarginSceneAction(margin))
    }

    fun setRefreshable(refreshable: Boolean) = runOnMain {
        launcherRefreshEnable = refreshable
        groupCardView?.setLauncherRefreshEnable(refreshable)
        // A no-permission scene keeps refreshing even when the host turns refresh off. With
        // refreshable false and isShowNoPermission true, the scenes still receive true.
        setInternalRefreshStatic(refreshable || isShowNoPermission)
    }

    /**
     * Only the view goes; the scenes remain, and the next obtainGroupCardView builds a new view
     * and binds them again.
     */
    fun releaseView() = runOnMain {
        groupCardView?.releaseResources()
        groupCardView = null
    }

    fun release() = runOnMain {
        GCPLog.info(tag, "release")
        // Pending messages are dropped first, so no delayed release, timeout or refresh runs
        // against a half-released manager.
        mainHandler.removeCallbacksAndMessages(null)
        focusManager.reset()
        forEachScene(ReleaseSceneAction)
        // Live scenes are released and dropped here; triggerReleasePending then handles the ones
        // already waiting.
        sceneWrapperMap.clear()
        triggerReleasePending()
        groupCardView?.releaseResources()
        groupCardView = null
        // An executor the caller passed in is left running for the caller to manage.
        if (ownsExecutor) executor.shutdown()
    }

    /**
     * Function1 implementations like this one can be passed straight to forEachScene.
     */
    internal class SetSizeSceneAction(private val width: Int, private val height: Int) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setSize(width, height)
        }
    }

    internal class SetEditModeSceneAction(private val isEditMode: Boolean) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setEditMode(isEditMode)
        }
    }

    internal class SetMarginSceneAction(private val margin: Int) : Function1<SceneWrapper, Unit> {

        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.sceneView.setMargin(margin)
        }
    }

    internal class ToggleSceneAction(val toggled: Boolean) : Function1<SceneWrapper, Unit> {
        override fun invoke(sceneWrapper: SceneWrapper) {
            sceneWrapper.setToggled(toggled)
            sceneWrapper.refreshView()
        }
    }

    /**
     * Holds the view it was attached to and the manager whose host callback is asked for blur.
     */
    class BlurAttachListener(private val view: View, private val manager: SceneViewManager) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(attachView: View) {
            // Blur is requested only once, on the first attach.
            view.removeOnAttachStateChangeListener(this)
            // Blur is requested for the view that was just attached, using MapUtils' blur options;
            // the result is only logged.
            val result = manager.groupCardInfo.groupCardCallback.onRequestBlur(attachView, true, MapUtils.blurOptions())
            GCPLog.logDebug(manager.tag, "request blur result: $result")
        }

        override fun onViewDetachedFromWindow(v: View) = Unit
    }

    internal class NoPermissionSceneAction(private val out: AtomicReference<Boolean?>) : Function1<SceneWrapper, Unit> {
        fun checkNoPermission(sceneWrapper: SceneWrapper) {
            if (sceneWrapper.sceneData.isNoPermissionScene()) {
                out.set(true)
            }
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            checkNoPermission(sceneWrapper)
        }
    }

    internal class EnterReadySceneAction(private val manager: SceneViewManager) : Function1<SceneWrapper, Unit> {
        fun applyIfReady(sceneWrapper: SceneWrapper) {
            if (sceneWrapper.isReady()) {
                manager.updateSceneWrapperState(sceneWrapper)
            }
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            applyIfReady(sceneWrapper)
        }
    }

    /**
     * Function1 objects such as this one are passed to forEachScene to apply one wrapper call to
     * every scene.
     */
    internal object ReleaseSceneAction : Function1<SceneWrapper, Unit> {
        fun releaseScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.release()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            releaseScene(sceneWrapper)
        }
    }

    internal object StartSceneAction : Function1<SceneWrapper, Unit> {
        fun startScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.start()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            startScene(sceneWrapper)
        }
    }

    internal object StopSceneAction : Function1<SceneWrapper, Unit> {
        fun stopScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.stop()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            stopScene(sceneWrapper)
        }
    }

    internal object PauseSceneAction : Function1<SceneWrapper, Unit> {
        fun pauseScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.pause()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            pauseScene(sceneWrapper)
        }
    }

    internal object ShowSceneAction : Function1<SceneWrapper, Unit> {
        fun showScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.show()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            showScene(sceneWrapper)
        }
    }

    internal object HideSceneAction : Function1<SceneWrapper, Unit> {
        fun hideScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.hide()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            hideScene(sceneWrapper)
        }
    }

    /**
     * Applies one refresh flag to each scene it is invoked on.
     */
    internal class RefreshSceneAction(private val isRefreshEnable: Boolean) : Function1<SceneWrapper, Unit> {
        fun refreshScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.setRefreshEnable(isRefreshEnable)
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            refreshScene(sceneWrapper)
        }
    }

    internal object ResetSceneAction : Function1<SceneWrapper, Unit> {
        fun resetScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.reset()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            resetScene(sceneWrapper)
        }
    }

    internal object ClearSceneAction : Function1<SceneWrapper, Unit> {
        fun clearScene(sceneWrapper: SceneWrapper) {
            sceneWrapper.clear()
        }

        override fun invoke(sceneWrapper: SceneWrapper) {
            clearScene(sceneWrapper)
        }
    }

    /**
     * Orders scenes by index, lowest first; ScoreTieComparator wraps it for the carousel order.
     */
    class IndexAscComparator : Comparator<SceneWrapper> {
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            return compareValues(o1.sceneData.index, o2.sceneData.index)
        }
    }

    class IndexDescComparator : Comparator<SceneWrapper> {
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            return compareValues(o2.sceneData.index, o1.sceneData.index)
        }
    }

    // On equal index, the higher score comes first.
    class ScoreTieComparator(private val indexComparator: Comparator<SceneWrapper>) : Comparator<SceneWrapper> {
        /**
         * When both indexes are equal, a score of 7 sorts before a score of 3, because the scores
         * are compared in reverse.
         */
        override fun compare(o1: SceneWrapper, o2: SceneWrapper): Int {
            val comparator = indexComparator.compare(o1, o2)
            return if (comparator != 0) {
                comparator
            } else compareValues(o2.sceneData.score, o1.sceneData.score)
        }
    }

    /**
     * Runs on the main looper, so it never races the main-thread changes to the scene maps.
     */
    class SceneHandler(private val sceneViewManager: SceneViewManager, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_RELEASE_PENDING -> {
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, check reset scene view")
                    sceneViewManager.triggerReleasePending()
                }

                MSG_REFRESH_ENABLE -> {
                    // Refresh is allowed when the carousel is still and the host allows it;
                    // otherwise it is allowed only while a no-permission scene shows. For example,
                    // sliding with a no-permission scene gives true, and sliding without one gives
                    // false.
                    val isAllowRefresh = if (!sceneViewManager.isSliding() && sceneViewManager.isLauncherRefreshEnabled()) true else sceneViewManager.isShowNoPermission
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, set refresh enable: $isAllowRefresh")
                    sceneViewManager.setInternalRefreshStatic(isAllowRefresh)
                }

                // No first frame in time: report loading as finished anyway.
                MSG_FIRST_FRAME_TIMEOUT -> {
                    // Locks so that a first frame arriving later does not report a second time.
                    sceneViewManager.refreshLocked = true
                    sceneViewManager.groupCardInfo.groupCardCallback.onLoadFinished(true)
                    GCPLog.logInfo(sceneViewManager.tag, "onFirstFrame timeout, send to load finished")
                }

                // Its obj is the tag string passed to sendMessage. It is ignored once locked, and
                // only a tag that checkLoadFinishedStatic accepts reports the load. With scenes
                // [local L, remote R], only the tag R reports; with local scenes only, any tag
                // does.
                12 -> {
                    if (sceneViewManager.refreshLocked) {
                        GCPLog.logInfo(sceneViewManager.tag, "has already send to load finished because of timeout or noSupport")
                    } else {
                        val tag = msg.obj as String
                        if (sceneViewManager.checkLoadFinishedStatic(tag)) {
                            // The timeout is cancelled so the host is not told again 3000 ms
                            // later.
                            sceneViewManager.mainHandler.removeMessages(MSG_FIRST_FRAME_TIMEOUT)
                            sceneViewManager.refreshLocked = true
                            sceneViewManager.groupCardInfo.groupCardCallback.onLoadFinished(true)
                            GCPLog.logInfo(sceneViewManager.tag, "onFirstFrame, send to load finished")
                        }
                    }
                }

                // Scenes are not cleared while the stack edit view is open.
                13 -> {
                    if (sceneViewManager.groupCardView == null || !sceneViewManager.groupCardView!!.isStackEditViewOpen) {
                        val sceneKey = msg.obj as String
                        // The removed scenes are searched too, so a scene waiting for release can
                        // still be cleared.
                        val sceneWrapper = sceneViewManager.sceneWrapperMap[sceneKey] ?: sceneViewManager.sceneWrapperToRemoveMap[sceneKey]
                        GCPLog.logInfo(sceneViewManager.tag, "checkClear sceneKey:$sceneKey, sceneWrapper:$sceneWrapper")
                        sceneWrapper?.clear()
                    }
                }

                // Its obj is a Function0 that is run here on the main thread.
                3 -> {
                    GCPLog.logInfo(sceneViewManager.tag, "handleMessage, bind scene wrapper")
                    val function = msg.obj as Function0<Unit>
                    function.invoke()
                }
            }
        }
    }

    private companion object {
        /**
         * Passing this key to bindCarousel keeps currentSceneKey as it was.
         */
        const val NO_SCENE = "-1"
        const val STATE_SCENE_PAGE = 2
        const val MSG_RELEASE_PENDING = 7
        const val MSG_REFRESH_ENABLE = 9
        const val MSG_FIRST_FRAME_TIMEOUT = 11
        /**
         * Both delays are in milliseconds: release waits 1 s and the first frame 3 s.
         */
        const val RELEASE_DELAY = 1000L
        const val FIRST_FRAME_TIMEOUT = 3000L
        /**
         * The method name the host receives from pocketViewCallback.
         */
        const val METHOD_OPEN_POCKET = "openPocketCard"
    }
}
