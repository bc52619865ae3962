/*
 * Acts both as a scene view and as a dispatcher for scene events. The public scene-view overrides
 * post work onto the ThreadDispatcher scene queue, and there the private notify methods pass each
 * event to the registered callbacks that isCardReady accepts. Registering and unregistering also
 * run as posted tasks. registerListener stores the compose manager, which composeScene,
 * updateServiceList and initBottomServiceList use; each of these skips its call while that manager
 * is null. startDelayTask and removeDelayTask post and cancel one shared runnable, and
 * shouldRunDelayTask decides whether cancelTask follows; setup fills the context and indices, and
 * reset clears the context and the manager.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.SceneUtils
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.scene.SceneLoaderUtils
import ixrolin.IxroLinManager
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.ICardLifecycle
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.decision.ServiceInfo
import kotlin.jvm.Volatile

/**
 * 堆栈场景加载器的基类。
 *
 * 管理已注册的 [SceneView] 监听器，通过 [IxroLinManager] 合成场景数据，
 * 并将场景事件分发给就绪的监听器。
 *
 * 子类必须实现 [shouldRunDelayTask]，用于在延迟任务触发时判断是否继续执行；
 * 可选覆写 [onSceneListChanged] 以响应场景列表的变化。
 */
abstract class BaseStackSceneLoader : SceneView, SceneLoaderUtils, DelayedTaskRunner {

    /** 已注册场景监听器的注册表，以 [IGroupCard] 的 hashCode 为键 */
    private var groupCardListenerMap = HashMap<Int, SceneView>()

    /**
     * Assigned only by setup and cleared by reset.
     */
    var context: Context? = null
        private set

    /** 场景合成管理器 */
    var composeManager: IxroLinManager? = null
        /**
         * Replaced by every registerListener call, so the last registration wins. Cleared by
         * reset; while it is null, compose and service-list calls do nothing.
         */
        private set

    /** 当前卡片的展示状态 */
    @Volatile
    var displayState: GroupCardDisplayState = GroupCardDisplayState.NOT_DISPLAYED

    /**
     * Stays -1 until setup assigns it.
     */
    var screenIndex: Int = -1
        private set


    /**
     * Stays -1 until setup assigns it.
     */
    var displayIndex: Int = -1
        private set

    companion object {}

    /**
     * 延迟任务触发时判断是否继续执行后续处理。
     *
     * @return 需要继续执行时返回 [true]。
     */
    abstract fun shouldRunDelayTask(): Boolean

    /**
     * 将新增的场景分发给所有当前“就绪”的监听器。
     *
     * @param scene 新进入的场景数据。
     */
    private fun notifySceneAdd(scene: SceneData) {
        GCPLog.d("BaseStackSceneLoader", "onSceneAdd scene=$scene")
        // Readiness is checked again on every event, so a card that became ready after registering
        // still receives the scene.
        groupCardListenerMap.values.filter { isCardReady(it) }.forEach { sceneView ->
            sceneView.showScene(scene)
        }
    }

    /**
     * 当场景从已展示状态移除时，通知所有就绪的监听器。
     *
     * @param sceneList 包含要移除场景数据的列表。
     */
    private fun notifySceneRemove(sceneList: List<SceneData>) {
        GCPLog.d("BaseStackSceneLoader", "onSceneRemove sceneList=$sceneList")
        // An empty list skips the dispatch entirely, while the other notify methods dispatch
        // whatever their input is.
        if (sceneList.isNotEmpty()) {
            groupCardListenerMap.values.filter { isCardReady(it) }.forEach { sceneView ->
                sceneView.removeScenes(sceneList)
            }
        }
    }

    /**
     * 用新数据替换已存在的场景。
     *
     * 如果筛选出的监听器中存在已启用的，更新将仅分发给它们；
     * 否则分发给所有筛选出的监听器。
     *
     * @param sceneList 场景数据列表。
     */
    private fun notifySceneReplace(sceneList: List<SceneData>) {
        // When the list marks the first load after unlock, the readiness check is bypassed, so
        // every registered callback qualifies.
        val isForceReloadDefaultService = DefaultServiceHelper.isFirstLoadAfterUnlockedInScenes(sceneList)
        GCPLog.d(
            "BaseStackSceneLoader",
            "onSceneReplace isForceReloadDefaultService=$isForceReloadDefaultService, sceneList=$sceneList"
        )
        val inScreenGroupCardMap = groupCardListenerMap.values.filter {
            (isCardReady(it) || isForceReloadDefaultService)
        }
        // Example: of three qualifying callbacks, if only one is enabled, only that one gets
        // replaceScenes. If none is enabled, all three get it.
        val enabledViews = inScreenGroupCardMap.filter { it.isEnabled() }

        if (enabledViews.isNotEmpty()) {
            GCPLog.i("BaseStackSceneLoader", "onSceneReplace inScreenGroupCardMap is not empty")
            enabledViews.forEach {
                it.replaceScenes(sceneList)
            }
        } else {
            inScreenGroupCardMap.forEach {
                it.replaceScenes(sceneList)
            }
        }
    }

    /**
     * 将已展示场景数据的更新通知给就绪的监听器。
     *
     * @param scene 要更新的已展示场景数据。
     */
    private fun notifySceneUpdate(scene: SceneData) {
        GCPLog.d("BaseStackSceneLoader", "onSceneUpdate scene=$scene")
        groupCardListenerMap.values.filter { isCardReady(it) }.forEach { sceneView ->
            sceneView.updateScene(scene)
        }
    }

    /**
     * 通知就绪的监听器开始加载场景。
     */
    private fun notifyStartLoadScene() {
        // On the start of loading, each ready callback is asked to hide its current scene.
        GCPLog.d("BaseStackSceneLoader", "onStartLoadScene")
        groupCardListenerMap.values.filter { isCardReady(it) }.forEach { sceneView ->
            sceneView.hideScene()
        }
    }

    /**
     * 通知所有就绪的监听器按服务移除触发器。
     *
     * @param serviceList 要移除的服务信息列表。
     */
    private fun notifyRemoveTriggerByService(serviceList: List<String>) {
        GCPLog.d("BaseStackSceneLoader", "removeTriggerByService serviceList=$serviceList")
        groupCardListenerMap.values.filter { isCardReady(it) }.forEach { sceneView ->
            sceneView.onCardsChanged(serviceList)
        }
    }

    /**
     * 移除指定卡片对应的监听器。
     *
     * @param groupCard 要移除监听器的卡片实例。
     */
    private fun removeListener(groupCard: IGroupCard) {
        // Removal goes by hashCode, so it drops whatever callback is stored under a card with the
        // same hash.
        groupCardListenerMap.remove(groupCard.hashCode())
    }

    /**
     * 根据卡片的生命周期和加载状态判断监听器是否“就绪”。
     *
     * @param view 要检查的已注册的 [SceneView] 代理。
     *
     * @return 当应当下发更新时返回 [true]。
     */
    private fun isCardReady(view: SceneView): Boolean {
        // Ready means both values are non-null and not the pair Unknown with STATE_LOAD_SUCCESS.
        // Example: Unknown with any other loading state is ready, and a null in either slot is
        // not. A callback returning (null, null), as this class's own getCardPair does, is never
        // ready.
        val cardCycleValue = view.getCardPair().first as ICardLifecycle.LifeCycleValue?
        val loadingValue = view.getCardPair().second as GroupCardLoadingState?
        return cardCycleValue != null && loadingValue != null &&
            (cardCycleValue != ICardLifecycle.LifeCycleValue.Unknown ||
                loadingValue != GroupCardLoadingState.STATE_LOAD_SUCCESS)
    }

    /**
     * The same Runnable instance is posted by startDelayTask and cancelled by removeDelayTask, so
     * cancellation matches the pending post.
     */
    private var delayTask = Runnable {
        runDelayedCheck()
    }

    /**
     * 执行延迟校验并在符合条件时取消任务。
     */
    private fun runDelayedCheck() {
        // When shouldRunDelayTask returns false, the run ends with no effect.
        if (shouldRunDelayTask()) {
            cancelTask()
        }
    }

    /**
     * 将未失败的服务回填到合成管理器。
     *
     * @param sceneData 包含失败和成功服务的数据。
     */
    fun updateServiceList(sceneData: SceneData) {
        // Example: child cards with services A, B and C and a failed entry for B send [A, C] to
        // the manager. Entries without serviceInfo are skipped on both sides.
        val failIds = HashSet<String>()
        sceneData.failedServiceList.forEach { failedSprite ->
            failedSprite.serviceInfo?.let { service ->
                failIds.add(service.serviceId)
            }
        }
        val serviceIds = ArrayList<ServiceInfo>().apply {
            sceneData.groupCardUIData.childCards.forEach { sprite ->
                sprite.serviceInfo?.let { service ->
                    if (!failIds.contains(service.serviceId)) {
                        add(service)
                    }
                }
            }
        }
        composeManager?.fillBackBottomServiceList(serviceIds)
    }

    /**
     * 从 [SceneData] 中移除所有失败的服务引用。
     *
     * @param sceneData 需要被修改的场景数据。
     */
    fun removeFailedServices(sceneData: SceneData) {
        // Mutates sceneData in place, removing each failed entry's serviceInfo from
        // sourceServiceList.
        sceneData.failedServiceList.forEach { failedSprite ->
            sceneData.sourceServiceList.remove(failedSprite.serviceInfo)
        }
    }

    /**
     * 检查当前是否存在至少一个已准备好接收场景事件的有效监听器。
     *
     * @return 若注册的任一代理就绪则返回 [true]。
     */
    fun hasActiveListeners(): Boolean {
        // Reads the map directly on the caller's thread instead of through postScene, unlike the
        // notify methods.
        return groupCardListenerMap.filter {
            isCardReady(it.value)
        }.isNotEmpty()
    }

    /**
     * 初始化加载器状态，指定其上下文和展示配置。
     *
     * @param context Android Context。
     * @param screenIndex 屏幕索引。
     * @param displayIndex 展示索引。
     * @param groupCardExpectState 期望的显示状态。
     */
    open fun setup(
        context: Context,
        screenIndex: Int,
        displayIndex: Int,
        groupCardExpectState: GroupCardDisplayState
    ) {
        // Touches neither the listener map nor the compose manager.
        this.context = context
        this.screenIndex = screenIndex
        this.displayIndex = displayIndex
        this.displayState = groupCardExpectState
    }

    /**
     * 将底部服务列表和场景服务列表交给合成管理器。
     *
     * @param isLockScreen 透传给合成管理器的标志。
     * @param bottomServiceList 底部服务列表。
     * @param sceneServiceList 场景服务列表。
     */
    fun initBottomServiceList(
        isLockScreen: Boolean,
        bottomServiceList: List<ServiceInfo>,
        sceneServiceList: List<ServiceInfo>
    ) {
        GCPLog.i(
            "BaseStackSceneLoader",
            "initBottomServiceList bottomServiceList=${SceneUtils.joinServiceIds(bottomServiceList)},sceneServiceList=${SceneUtils.joinServiceIds(sceneServiceList)}"
        )
        // Does nothing until registerListener has stored a manager.
        composeManager?.updateServiceLists(isLockScreen, bottomServiceList, sceneServiceList)
    }

    /**
     * 场景列表变化时的回调，默认不做处理。
     *
     * @param sceneList 场景数据列表。
     */
    open fun onSceneListChanged(sceneList: List<SceneData>) = Unit

    /**
     * 注册一个监听器，并保存合成管理器。
     *
     * @param groupCard 监听器对应的卡片实例。
     * @param composeManager 场景合成管理器。
     * @param callback 用于接收场景事件的 [SceneView] 代理。
     */
    open fun registerListener(
        groupCard: IGroupCard,
        composeManager: IxroLinManager,
        callback: SceneView
    ) {
        // Only the map insert is posted; the manager is assigned at once, so it can be set before
        // the callback appears in the map. Registering the same card again replaces its earlier
        // callback.
        ThreadDispatcher.postScene {
            groupCardListenerMap[groupCard.hashCode()] = callback
        }
        this@BaseStackSceneLoader.composeManager = composeManager
    }

    /**
     * 移除待执行的延迟任务（如果存在）。
     */
    open fun removeDelayTask() {
        GCPLog.i("BaseStackSceneLoader", "removeDelayTask")
        // Cancels only the pending delayTask posted by startDelayTask.
        ThreadDispatcher.cancelScene(delayTask)
    }

    /**
     * 注销指定的监听器并将其从内部注册表中移除。
     *
     * @param groupCard 要释放的卡片实例。
     */
    open fun unregisterListener(groupCard: IGroupCard) {
        ThreadDispatcher.postScene {
            removeListener(groupCard)
        }
    }

    /**
     * 异步通知所有就绪的监听器按服务移除触发器。
     *
     * @param serviceList 要移除的服务信息。
     */
    override fun onCardsChanged(serviceList: List<String>) {
        ThreadDispatcher.postScene {
            notifyRemoveTriggerByService(serviceList)
        }
    }

    /**
     * 返回 (null, null) 配对。
     */
    override fun getCardPair(): Pair<ICardLifecycle.LifeCycleValue?, GroupCardLoadingState?> {
        // Because both values are null, isCardReady never treats this loader itself as ready.
        return Pair(null, null)
    }

    /**
     * @param scene 待展示的新场景。
     */
    override fun showScene(scene: SceneData) {
        ThreadDispatcher.postScene {
            notifySceneAdd(scene)
        }
    }

    /**
     * 异步通知就绪的监听器开始加载场景。
     */
    override fun hideScene() {
        ThreadDispatcher.postScene {
            notifyStartLoadScene()
        }
    }

    /**
     * 异步通知就绪的监听器移除场景。
     *
     * @param sceneList 要移除的场景列表。
     */
    override fun removeScenes(sceneList: List<SceneData>) {
        ThreadDispatcher.postScene {
            notifySceneRemove(sceneList)
        }
    }

    /**
     * 异步通知监听器替换场景。
     *
     * @param sceneList 用于替换的场景列表。
     */
    override fun replaceScenes(sceneList: List<SceneData>) {
        ThreadDispatcher.postScene {
            notifySceneReplace(sceneList)
        }
    }

    /**
     * 调度延迟任务。
     *
     * @param delayTime 延迟（毫秒）。
     */
    override fun startDelayTask(delayTime: Long) {
        GCPLog.i("BaseStackSceneLoader", "startDelayTask delayTime=$delayTime")
        ThreadDispatcher.postSceneDelayed(delayTask, delayTime)
    }

    /**
     * 异步通知就绪的监听器更新场景。
     *
     * @param scene 已更新的场景数据。
     */
    override fun updateScene(scene: SceneData) {
        ThreadDispatcher.postScene {
            notifySceneUpdate(scene)
        }
    }

    /**
     * Delegates to the shared default in SceneView.SceneViewDefaults.
     */
    override fun isEnabled(): Boolean = SceneView.SceneViewDefaults.isEnabled(this)

    /**
     * 根据当前展示状态判断场景列表是否应展示卡片。
     *
     * @param sceneList 场景数据列表。
     *
     * @return 应展示时返回 [true]。
     */
    protected fun matchesSceneList(sceneList: List<SceneData>): Boolean {
        // Judged against the displayState current at call time, which setup or a direct assignment
        // may have changed.
        return SceneUtils.shouldShowCard(displayState, sceneList)
    }

    /**
     * 通过 [composeManager] 合成场景的 UI 数据。
     *
     * @param sceneData 要合成的场景数据。
     * @param isAdd 透传给合成管理器的标志。
     *
     * @return 更新合成 UI 数据的场景数据实例。
     */
    fun composeScene(sceneData: SceneData, isAdd: Boolean = true): SceneData {
        // An exception from the manager is caught and logged, and a null result is ignored. In
        // both cases the scene keeps its previous groupCardUIData, and the same instance is
        // returned.
        runCatching {
            composeManager?.getGroupCardUIData(sceneData, isAdd)?.let {
                sceneData.groupCardUIData = it
            }
        }.onFailure { cause ->
            GCPLog.i(
                "BaseStackSceneLoader",
                "sceneId=${sceneData.sceneId}_${sceneData.contentId} compose has exception.error=${cause.message}"
            )
        }
        return sceneData
    }

    /**
     * 重置加载器状态（上下文和合成管理器）。
     */
    open fun reset() {
        // The listener map and the indices are kept, so registered callbacks survive a reset.
        this.context = null
        this.composeManager = null
    }

}
