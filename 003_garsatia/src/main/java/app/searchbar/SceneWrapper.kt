/*
 * Holds one scene's view and its child cards, and turns each load request into a SceneLoadTask
 * that runs through a SceneUpdateHandler. The task shares this scene's card map and reports back
 * through the SceneLoadListener callbacks below. Those callbacks swap cards in and out of the map,
 * then move the scene's state. Each state change goes straight to the state listener. Lifecycle
 * calls such as start, show, hide and stop are forwarded to whichever child cards are in the map
 * at that moment.
 */
package app.searchbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.groupcard.layout.GroupCardLayoutAnimator
import app.groupcard.sceneview.SceneView
import com.oplus.groupcard.plugin.utils.GCPLog
import executor.CardLoadExecutor
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.childcard.CardRadiusListener
import garsatia.appplugin.groupcard.childcard.EmptyGroupChildCardWrapper
import garsatia.appplugin.groupcard.childcard.GroupChildCardWrapper
import garsatia.appplugin.groupcard.childcard.SceneLoadListener
import garsatia.appplugin.groupcard.childcard.SceneLoadTask
import garsatia.appplugin.groupcard.childcard.SceneUpdateHandler
import garsatia.appplugin.groupcard.childcard.SceneUpdateHandler.OnFinishCallback
import ixrolin.ChildCardInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * One scene of the group card: its view, the child cards it shows and the loads that bring its
 * cards up to date. It tells [stateListener] how far its loading got.
 */
class SceneWrapper(
    private val context: Context,
    sceneData: SceneData,
    private val groupCardInfo: GroupCardInfo,
    private val cardCreator: ICardCreator,
    private val decisionProxy: IServiceDecisionProxy,
    executor: CardLoadExecutor,
    private val groupCardTimestamp: Long,
    private val pocketViewCallback: CardRadiusListener,
    private val stateListener: (SceneWrapper, SceneState) -> Unit,
) : SceneLoadListener {

    /**
     * Replaced by every load before its task runs, so wrappers created during that task get the
     * new data.
     */
    @Volatile
    var sceneData: SceneData = sceneData
        private set

    /**
     * Built once from the key given at construction; a later load with another key leaves the tag
     * as it was.
     */
    private val tag = "SceneWrapper[${sceneData.key}]"

    /**
     * The view is tagged with the scene key and the group card timestamp before any card is added
     * to it.
     */
    val sceneView: SceneView = SceneView(context).apply {
        viewId = sceneData.key
        uniqueId = groupCardTimestamp
        setGroupCardTimestamp(groupCardTimestamp)
        appendSceneIdToLogTag(sceneData.key)
    }

    /**
     * Keyed by card identity; the same map object is handed to each SceneLoadTask, which works on
     * it alongside this class.
     */
    private val wrapperMap = ConcurrentHashMap<CardIdentity, GroupChildCardWrapper>()

    /**
     * The handler is registered for this scene's key once; setRefreshEnable and release later act
     * on this same handler.
     */
    private val updateHandler = SceneUpdateHandler(executor, handlerId = groupCardTimestamp).apply {
        addSceneKey(sceneData.key)
    }

    /**
     * Counts calls to load; the count appears only in the log line.
     */
    private var taskId = 0L

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned only inside setState, so each change of state is also reported to stateListener.
     */
    @Volatile
    var state: SceneState = SceneState.STATE_NONE
        private set

    /** When the scene last came to front (elapsed real time), -1 before it ever did. */
    var startTime: Long = -1L
        private set

    /** When the scene was last shown (elapsed real time). */
    var exposureTime: Long = 0L
        private set

    /**
     * While false, needDelayAnim returns true.
     */
    private var refreshEnable = true
    /**
     * Cards swapped in during edit mode get ignoreTouchFlag set as well.
     */
    private var editMode = false
    private var toggled = false
    /**
     * Becomes true after the first swap of any kind; onDisplayDirectly reads it to choose between
     * first and direct layout.
     */
    private var hasDisplayed = false

    /** The child cards on screen, by their layout position. */
    val childCardWrappers: List<GroupChildCardWrapper>
        get() = wrapperMap.values.sortedBy { it.position }

    /** Loads the cards of [newSceneData] into the scene, replacing the ones that changed. */
    fun load(newSceneData: SceneData) {
        sceneData = newSceneData
        taskId++
        GCPLog.info(tag, "load task=$taskId, cards=${newSceneData.groupCardUIData.childCards.size}")
        val task = SceneLoadTask(
            context,
            newSceneData,
            wrapperMap,
            mainHandler,
            sceneView,
            sceneView.getLayoutAnimator(),
            this,
            ::createChildWrapper,
            groupCardTimestamp,
        )
        updateHandler.tryRun(task, false, newSceneData)
    }

    /**
     * Passed to SceneLoadTask as a factory. Empty cards also get their content id and the pocket
     * callback. A null data list becomes an empty list. Each wrapper is stamped with this group
     * card's timestamp.
     */
    private fun createChildWrapper(isEmpty: Boolean, contentId: Long, isDrag: Boolean): GroupChildCardWrapper {
        GCPLog.debug(tag, "createChildWrapper isEmpty=$isEmpty, contentId=$contentId, isDrag=$isDrag")
        val cacheData: List<Any> = groupCardInfo.groupChildCardDataInfoList.orEmpty()
        return if (isEmpty) {
            EmptyGroupChildCardWrapper(
                contentId, groupCardInfo, cacheData, cardCreator, sceneView, decisionProxy, sceneData, pocketViewCallback
            )
        } else {
            GroupChildCardWrapper(groupCardInfo, cacheData, cardCreator, sceneView, decisionProxy, sceneData)
        }.also { it.groupCardTimeStamp = groupCardTimestamp }
    }

    /**
     * The listener runs synchronously after the field is set, so it reads the new state from the
     * wrapper it is given.
     */
    private fun setState(newState: SceneState) {
        GCPLog.info(tag, "state $state -> $newState")
        state = newState
        stateListener(this, newState)
    }

    /**
     * STATE_LOADING or STATE_LOAD_FAIL give false, while STATE_LOAD_NO_CARD gives true; STATE_NONE
     * and STATE_REMOVED are not ready either.
     */
    fun isReady(): Boolean = state in READY_STATES

    fun isFailed(): Boolean = state == SceneState.STATE_LOAD_FAIL

    fun updateStartTime() {
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * Each current card is told the new size first, and then the scene view is laid out again.
     */
    fun setSize(width: Int, height: Int) {
        childCardWrappers.forEach { it.getCard()?.onSizeChange(width, height) }
        sceneView.requestLayout()
    }

    /**
     * Touch is only switched on the cards present now; swapCards covers the cards that arrive
     * later, but only while edit mode is on.
     */
    fun setEditMode(isEditMode: Boolean) {
        editMode = isEditMode
        childCardWrappers.forEach { it.childCardView?.ignoreTouchFlag = isEditMode }
    }

    fun setToggled(isToggled: Boolean) {
        toggled = isToggled
    }

    fun refreshView() {
        GCPLog.debug(tag, "refreshView toggled=$toggled")
        sceneView.requestLayout()
        sceneView.invalidate()
    }

    /**
     * The flag is kept in three places: this class, the update handler and each current card.
     */
    fun setRefreshEnable(enable: Boolean) {
        refreshEnable = enable
        updateHandler.setRefreshable(enable)
        childCardWrappers.forEach { it.setRefreshable(enable) }
    }

    fun start() {
        childCardWrappers.forEach { it.getCard()?.onCreate() }
    }

    fun stop() {
        childCardWrappers.forEach { it.getCard()?.onDestroy() }
    }

    fun pause() {
        childCardWrappers.forEach { it.sendPauseLifecycle() }
    }

    /**
     * The exposure time is taken before the cards are resumed.
     */
    fun show() {
        exposureTime = SystemClock.elapsedRealtime()
        childCardWrappers.forEach { it.sendResumeLifecycle() }
    }

    fun hide() {
        childCardWrappers.forEach { it.sendPauseLifecycle() }
    }

    fun reset() {
        sceneView.resetChildView()
    }

    /** Takes the child cards out of the scene; the scene itself stays and can load again. */
    fun clear() {
        GCPLog.info(tag, "clear")
        wrapperMap.values.forEach { it.destroy() }
        wrapperMap.clear()
    }

    /**
     * Releases the handler, then clears the cards and the view's callbacks; it ends with
     * STATE_REMOVED, which the listener receives.
     */
    fun release() {
        GCPLog.info(tag, "release")
        updateHandler.release()
        clear()
        sceneView.clearAttachedCallback()
        sceneView.clearDefaultScreenshotCallback()
        setState(SceneState.STATE_REMOVED)
    }

    override fun onCardsLoadStart() {
        setState(SceneState.STATE_LOADING)
    }

    override fun onCardAdded(cardIdentity: CardIdentity) {
        GCPLog.debug(tag, "onCardAdded $cardIdentity")
    }

    override fun onCardLoadStart(cardIdentity: CardIdentity) {
        GCPLog.debug(tag, "onCardLoadStart $cardIdentity")
    }

    override fun onCardLoadFinished(cardIdentity: CardIdentity, isVisible: Boolean, code: Int) {
        GCPLog.debug(tag, "onCardLoadFinished $cardIdentity, visible=$isVisible, code=$code")
    }

    override fun onNoCardsToLoad() {
        setState(SceneState.STATE_LOAD_NO_CARD)
    }

    override fun onCardsLoadFinished(
        isAllSucceeded: Boolean,
        cardsSucceed: List<ChildCardInfo>,
        cardsFailed: List<ChildCardInfo>,
        wrappers: Map<Int, GroupChildCardWrapper>,
        failedErrorCodes: Map<ChildCardInfo, Int>,
        sceneData: SceneData,
    ) {
        // The lists are written to the passed sceneData object, which need not be the current
        // field.
        sceneData.successServiceList = cardsSucceed
        sceneData.failedServiceList = cardsFailed
        // When every card succeeded, the state is left unchanged here.
        if (!isAllSucceeded) {
            GCPLog.warn(tag, "onCardsLoadFinished failed: $failedErrorCodes")
            // The new cards are not shown when any of them failed; the scene keeps its cards.
            wrappers.values.forEach { it.destroy() }
            setState(SceneState.STATE_LOAD_FAIL)
        }
    }

    override fun onCancel(wrappers: Map<Int, GroupChildCardWrapper>, reason: String) {
        GCPLog.info(tag, "onCancel $reason, wrappers=${wrappers.keys}")
    }

    /**
     * While refresh is disabled, the load task is asked to delay its animation.
     */
    override fun needDelayAnim(): Boolean = !refreshEnable

    override fun onPending() {
        GCPLog.info(tag, "onPending, the animation waits for refresh")
    }

    /**
     * Incoming views are hidden before the state becomes STATE_ANIMATOR_PREPARE.
     */
    override fun onAnimPrepare(cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        cardsIn.forEach { wrapper -> wrapper.childCardView?.let { GroupCardLayoutAnimator.hideView(it) } }
        setState(SceneState.STATE_ANIMATOR_PREPARE)
    }

    override fun onAnimStart(cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        GCPLog.debug(tag, "onAnimStart in=${cardsIn.size}, out=${cardsOut.size}")
    }

    /**
     * Ending and cancelling both swap the cards, so the map holds the new cards whichever way the
     * animation stops; the callback runs after the swap.
     */
    override fun onAnimEnd(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        swapCards(cardsIn, cardsOut)
        callback.run()
    }

    override fun onAnimCancel(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        swapCards(cardsIn, cardsOut)
        callback.run()
    }

    override fun onDisplayDirectly(callback: OnFinishCallback, cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        // Read before swapCards sets hasDisplayed. The first display ever gives
        // STATE_FIRST_LAYOUT; any later one, including one after an animated swap, gives
        // STATE_DIRECT_LAYOUT.
        val firstLayout = !hasDisplayed
        swapCards(cardsIn, cardsOut)
        callback.run()
        setState(if (firstLayout) SceneState.STATE_FIRST_LAYOUT else SceneState.STATE_DIRECT_LAYOUT)
    }

    /** The cards moving out leave the scene; the ones moving in take their places. */
    private fun swapCards(cardsIn: List<GroupChildCardWrapper>, cardsOut: List<GroupChildCardWrapper>) {
        // A card in both lists stays. With out [A, B] and in [B, C], only A is removed and
        // destroyed, and B and C end up stored.
        cardsOut.filterNot { it in cardsIn }.forEach { wrapper ->
            wrapperMap.remove(wrapper.childCardIdentity)
            wrapper.destroy()
        }
        cardsIn.forEach { wrapper ->
            wrapper.childCardView?.let { GroupCardLayoutAnimator.resetView(it) }
            // Storing by identity replaces any wrapper already held under that identity; the
            // replaced wrapper is destroyed only if it was in cardsOut.
            wrapperMap[wrapper.childCardIdentity] = wrapper
            if (editMode) wrapper.childCardView?.ignoreTouchFlag = true
        }
        hasDisplayed = true
    }

    override fun toString(): String = "SceneWrapper(key=${sceneData.key}, state=$state, cards=${wrapperMap.size})"

    private companion object {
        /**
         * The states in which isReady is true: the scene has laid out its cards, is about to
         * animate them, or has none to load.
         */
        val READY_STATES = setOf(
            SceneState.STATE_FIRST_LAYOUT,
            SceneState.STATE_DIRECT_LAYOUT,
            SceneState.STATE_ANIMATOR_PREPARE,
            SceneState.STATE_LOAD_NO_CARD,
            SceneState.STATE_LOAD_SUCCESS,
        )
    }
}
