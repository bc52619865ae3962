/*
 * Turns incoming scene lists into split, quota-limited group-card scenes and tracks each scene's
 * load status in a concurrent map keyed by scene key. A request enters through loadScenes, which
 * posts startLoadSceneTask to ThreadDispatcher. That task stores the request, checks display
 * state, the compose manager, listeners, permission and shouldWait, then runs resetStatus,
 * composeSceneList and replaceScenes to hand the result to the base loader. Later status callbacks
 * (dispatchSceneState, onScenesDisplayed, onSceneShown) update the map. Once nothing is loading,
 * endLoadScene either adds the no-permission placeholder or replays a deferred request through
 * pendingRunnable after 3 s. registerListener reads the scene limits and registers the registry
 * callback, and unregisterListener clears the load state asynchronously and cancels pending work.
 */
package app.groupcard.scene

import android.content.pm.PackageManager
import android.os.SystemClock
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_14
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_6
import registry.RemoveServicesCache
import registry.RusDataCache
import registry.SceneRegistry
import com.oplus.groupcard.plugin.utils.GCPLog
import ixrolin.IxroLinManager
import app.groupcard.permission.StatusHelper
import focus.MultiFocusStack
import logging.LogHelper
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.BaseStackSceneLoader
import garsatia.appplugin.groupcard.scene.DelayedTaskRunner
import garsatia.appplugin.groupcard.scene.SceneNameManager
import garsatia.appplugin.groupcard.scene.SceneView
import garsatia.appplugin.groupcard.serviceKey
import garsatia.decision.ServiceInfo
import app.searchbar.SceneState
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.SceneUtils
import app.groupcard.broadcast.SharedPrefsUtil
import app.groupcard.broadcast.ThreadDispatcher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * GroupCard 多堆叠场景加载器
 *
 * 继承 BaseStackSceneLoader 的多堆叠管理能力，实现多场景加载与展示。
 *
 * 核心能力：
 * - 场景列表管理：维护当前场景数据列表与已加载场景映射（`loadedSceneMap`）
 * - 多层级支持：通过 `levelMaxCountMap` / `levelLoadCountMap` 管理各层级数量限制
 * - 异步加载：通过 `ThreadDispatcher.postScene` 异步执行加载任务
 * - 权限感知：通过 `SceneRegistry` 注册回调，并在无权限时展示「无权限场景」兜底卡片
 * - 复用感知：通过 getContentId 复用相同 service 已使用过的 `contentId`
 * - 本地化：通过 `SceneNameManager` 获取场景本地化名称
 */
class MultiStackSceneLoader : BaseStackSceneLoader(), DelayedTaskRunner {


    /** 本地场景映射表（sceneId → contentId） */
    private val localSceneMap = mapOf(
        240000012L to 200716L,
        240000013L to 200650L
    )

    /**
     * 本地化场景名称管理器
     * 根据 sceneId 获取本地化场景名称。
     */
    private var sceneNameManager: SceneNameManager? = null

    /**
     * 当前请求加载的场景列表快照（来自 [startLoadSceneTask] 的深拷贝）。
     */
    @Volatile
    private var currentSceneList: MutableList<SceneData> = mutableListOf()

    /**
     * 已加载的「无权限」兜底场景。由 [loadNoPermissionScene] 加载，
     * 权限恢复时会被 [removeNoPermissionScene] 移除。
     */
    @Volatile
    private var noPermissionScene: SceneData? = null

    /**
     * 是否仅使用 default queue。
     * 由 [initDefaultQueueOnly] 读取 com.oplus.metis 包元数据得到。
     */
    private var isDefaultQueueOnly: Boolean = false

    /**
     * 已加载场景映射表。Key=场景Key
     */
    private var loadedSceneMap: ConcurrentHashMap<String, SceneData> = ConcurrentHashMap()

    /**
     * 本次加载中已加入的场景 key
     */
    private val loadedSceneKeys = hashSetOf<String>()

    /**
     * 上一次卡片中拥有的服务列表（用于计算被移除的服务）
     * 当卡片增删变化时，通过对比新旧列表得出实际被移除的服务。
     */
    private val lastServiceKeys = hashSetOf<String>()

    /** 最大场景显示数量 */
    private var maxSceneCount: Int = 5

    /**
     * 各 level 的最大加载数量，由 [initSceneLimits] 从 RusDataCache 读取
     */
    private val levelMaxCountMap = hashMapOf<Int, Int?>()

    /** 每种level的加载数量记录（用于 Level 配额控制）。 */
    private val levelLoadCountMap = hashMapOf<Int, Int>()

    /**
     * 场景是否已展示。为 false 且已有加载的场景时，新的加载请求会等待（见 [shouldWait]）。
     */
    private var isSceneShow = AtomicBoolean(false)

    /**
     * 因需等待而暂缓的加载请求标记，场景展示或加载结束后重新加载
     */
    private var hasPendingLoad = AtomicBoolean(false)

    /**
     * 延迟执行的重新加载任务
     */
    private var pendingRunnable = Runnable {
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "start run pendingRunnable to reStartLoadScene"
        )
        // reStartLoadScene loads with bound=true, so this replay skips shouldWait and cannot be
        // deferred again by it.
        reStartLoadScene()
    }

    /**
     * 当前加载状态时间戳，用于判断当前等待的时间
     */
    @Volatile
    private var lastLoadTime = AtomicLong()

    /**
     * 注册到 SceneRegistry 的回调，重新初始化最大场景数量与 level 配额。
     */
    private val permissionCallback: () -> Unit = {
        initSceneLimits(false)
    }

    /**
     * 移除无权限场景
     */
    private fun removeNoPermissionScene() {
        // Reads the volatile field once into a local, so the scene removed is the one seen at this
        // moment even if another thread replaces the field.
        noPermissionScene?.let { scene ->
            LogHelper.Logger2.info(
                GCPLog, TAG,
                "removeNoPermissionScene noPermissionScene=$noPermissionScene"
            )
            // removeScenes removes the scene from the view and from loadedSceneMap. The field is
            // cleared only afterwards, so a later call finds null and does nothing.
            removeScenes(mutableListOf(scene))
            noPermissionScene = null
        }
    }

    /**
     * 从 loadedSceneMap 中移除指定场景
     */
    private fun removeLoadedScene(data: SceneData) {
        // Removing a key that is not present leaves the map unchanged, so removing the same scene
        // twice does no harm.
        loadedSceneMap.remove(data.key)
    }

    /**
     * 替换当前已加载场景集合，并通知上层更新视图。
     *
     * @param sceneList 新的场景数据列表。
     */
    private fun replaceLoadScene(sceneList: List<SceneData>) {
        // composeSceneList caps the total at maxSceneCount and applies the per-level quotas
        // counted by resetStatus. The composed list can differ in size and order from the input.
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "replaceLoadScene start maxSceneCount=$maxSceneCount sceneList=${sceneList.map { it.key }}"
        )
        val composedList = composeSceneList(sceneList, maxSceneCount)
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "replaceLoadScene end list=${composedList.map { it.key }}"
        )
        // The focus stack is reset from the final composed list before replaceScenes pushes that
        // list to the view. Services dropped by quotas or failed composes therefore leave the
        // focus stack too.
        reportSceneServices(composedList)
        replaceScenes(composedList)
    }

    /**
     * 向 MultiFocusStack 报告当前场景中子卡片的 service。
     *
     * **流程**：遍历 composedList → 对每个子卡片的 service →
     * 构建「sceneId_serviceKey」格式的键 → 调用 [MultiFocusStack.resetFocus] 重置焦点堆栈。
     *
     * @param composedList 组装完成的场景列表。
     */
    private fun reportSceneServices(composedList: MutableList<SceneData>) {
        // With multi-focus switched off, the focus stack is left untouched, including any entries
        // pushed by pushFocusScenes.
        if (FeatureSwitch.isMultiFocusEnabled().not()) {
            return
        }
        val focusServices = mutableListOf<String>()
        composedList.forEach { scene ->
            scene.groupCardUIData.childCards.forEach { childCard ->
                childCard.serviceInfo?.let {
                    // Uses the same "sceneId_serviceKey" form as pushFocusScenes, so the entries
                    // pushed there and the entries reset here can refer to the same service.
                    focusServices.add("${scene.sceneId}_${it.serviceKey()}")
                }
            }
        }
        // Only child cards that carry a serviceInfo contribute. An empty composed list resets
        // focus with an empty list.
        MultiFocusStack.resetFocus(focusServices)
    }

    /**
     * 重置场景加载状态
     *
     * - 清空 hasPendingLoad 标志和 levelLoadCountMap
     * - 清空 loadedSceneKeys（重新记录本次加载的 key）
     * - 重置所有场景的 sourceServiceList（重新收集 service 信息）
     * - 收集底部场景的 service ID 写入 RemoveServicesCache，其他场景的 service 收集到 allServiceList
     * - 根据 [initDefaultQueueOnly] 初始化底部服务列表
     * - 调用 hideScene()
     *
     * @param sceneList 新的场景数据列表（重置状态基于此列表）
     */
    private fun resetStatus(sceneList: List<SceneData>) {
        // Any deferred request is considered served by this load, so a later onSceneShown or
        // endLoadScene will not replay it.
        hasPendingLoad.set(false)
        // Levels 0 to 5 start each load at zero. This is the same range initSceneLimits fills in
        // levelMaxCountMap, and composeSceneList increments these counters as it accepts scenes.
        for (key in 0..5) {
            levelLoadCountMap[key] = 0
        }
        // loadedSceneKeys records only the keys of this load; replaceScenes adds to it.
        loadedSceneKeys.clear()

        val allServiceList = arrayListOf<ServiceInfo>()

        // If several scenes report isBottomScene, the last one in the list is the one used below.
        var bottomScene: SceneData? = null
        sceneList.forEach {
            it.resetSourceServiceList()

            // The bottom scene's service ids are written and saved to RemoveServicesCache on every
            // load. Only services of the other scenes are gathered into allServiceList.
            if (it.isBottomScene()) {
                bottomScene = it
                val bottomSceneServices = it.sourceServiceList.map { service -> service.serviceId }
                RemoveServicesCache.setSceneServices(bottomSceneServices, true)
                RemoveServicesCache.saveServices()
            } else {
                allServiceList.addAll(it.sourceServiceList)
            }
        }
        // Reads the cached metadata flag, which is refreshed at most every 30 minutes.
        val defaultQueueOnly = initDefaultQueueOnly()
        val bottomServices = bottomScene?.sourceServiceList ?: emptyList()
        // With no bottom scene, an empty bottom list is passed.
        initBottomServiceList(defaultQueueOnly, bottomServices, allServiceList)
        // This runs before composition, so the view is hidden while the new list is built.
        hideScene()
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "resetStatus sceneList=${sceneList.map { it.key }} bottomScene=${bottomScene?.key}"
        )
    }

    /**
     * 判断是否必须延迟加载（排队等待）。
     *
     * 场景：当 UI 未完全显示或加载队列仍有场景时，表示上一次加载尚未完成，
     * 此时应该等待完成后再加载新场景，避免状态竞争。
     *
     * **判断逻辑**：
     * - 已加载场景数量 > 0 且未显示 → 必须等待（无权限场景除外）
     * - 超过 10 秒未更新 → 允许加载
     * - 否则 → 进一步检查当前加载状态
     *
     * @param bound 是否是刚刚绑定状态。是的话不等待
     * @return true 如果应该延迟加载，false 如果可以立即加载
     */
    private fun shouldWait(bound: Boolean): Boolean {
        // A freshly bound request, or any replay through reStartLoadScene or
        // refreshSceneAfterDrag, always loads at once.
        if (bound) {
            return false
        }
        // Scenes are in the map but onSceneShown has not arrived since the last resetSceneShow.
        // The request waits unless one of those scenes is the no-permission placeholder.
        if (loadedSceneMap.isNotEmpty() && !isSceneShow.get()) {
            val loadedSceneList = loadedSceneMap.values
            if (loadedSceneList.any { it.isNoPermissionScene() }) {
                LogHelper.Logger2.info(
                    GCPLog, TAG,
                    "shouldWait result=false loadedSceneMap is NoPermissionScene"
                )
                return false
            }
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "shouldWait result=true showSceneMapSize=${loadedSceneMap.size} isSceneShow=${isSceneShow.get()}"
            )
            return true
        }
        // lastLoadTime is 0 after clearLoadState, so this passes then. Example: a load at T and a
        // request at T+12000 ms gives 12000 > 10000, so no wait.
        if (System.currentTimeMillis() - lastLoadTime.get() > 10000L) {
            LogHelper.Logger2.info(GCPLog, TAG, "shouldWait result=false lastLoadTime=${lastLoadTime}")
            return false
        }
        // Within 10 s of the last load, the request waits only while some tracked scene is still
        // in LOADING.
        return isSceneLoading()
    }

    /**
     * 启动场景加载任务。
     *
     * **流程**：
     * 1. 深拷贝场景列表，更新 currentSceneList
     * 2. 校验权限与 composeManager
     * 3. 检查是否需要延迟加载（[shouldWait]）
     * 4. 重置场景状态（[resetStatus]）
     * 5. 调用 [replaceLoadScene] 组装并通知上层
     * 6. 若无进行中的加载，调用 [endLoadScene] 收尾
     *
     * @param sceneList 待加载的场景列表。
     * @param bound 是否是刚刚绑定状态
     */
    private fun startLoadSceneTask(sceneList: List<SceneData>, bound: Boolean) {
        // Cancels a queued 3 s replay, so this request replaces it instead of running alongside
        // it.
        ThreadDispatcher.cancelScene(pendingRunnable)
        // The request is stored before any of the checks below. A later reStartLoadScene,
        // refreshSceneAfterDrag or permission change therefore replays the latest list even when
        // this call returns early.
        currentSceneList = SceneUtils.deepCopySceneList(sceneList).toMutableList()
        // Focus entries are pushed even for requests that the checks below reject.
        pushFocusScenes(sceneList)
        // Until a display state other than NOT_DISPLAYED is set through onPermissionChanged,
        // nothing is loaded and no placeholder is shown.
        if (displayState == GroupCardDisplayState.NOT_DISPLAYED) {
            LogHelper.Logger2.warn(
                GCPLog,
                TAG,
                "startLoadScene permission has not init. end load scene"
            )
            return
        }
        if (composeManager == null) {
            LogHelper.Logger2.warn(
                GCPLog,
                TAG,
                "startLoadScene return because composeManager is null"
            )
            return
        }
        // Without active listeners, a load goes ahead only when DefaultServiceHelper reports the
        // first load after unlock for this list.
        if (!hasActiveListeners() && !DefaultServiceHelper.isFirstLoadAfterUnlockedInScenes(
                sceneList
            )
        ) {
            LogHelper.Logger2.info(
                GCPLog, TAG,
                "startLoadScene return because has no group card."
            )
            return
        }
        // A failed permission match shows the placeholder instead of the scenes. The stored
        // currentSceneList is kept for a later replay.
        if (!matchesSceneList(sceneList)) {
            loadNoPermissionScene()
            return
        }
        // A deferred request only raises hasPendingLoad. onSceneShown or endLoadScene replays
        // currentSceneList later.
        if (shouldWait(bound)) {
            hasPendingLoad.set(true)
            LogHelper.Logger2.warn(
                GCPLog,
                TAG,
                "startLoadScene shouldWait=true, end load scene, currentSceneList=$currentSceneList"
            )
            return
        }
        resetStatus(sceneList)
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "startLoadScene sceneList=${sceneList}, showSceneMap=${loadedSceneMap.keys}"
        )
        replaceLoadScene(sceneList)
        // The timestamp is taken after the scenes are handed over, so the next request's 10 s
        // window in shouldWait counts from here.
        lastLoadTime.set(System.currentTimeMillis())
        // If nothing entered LOADING, the load is finished now. Otherwise onSceneStateChanged
        // calls endLoadScene once the last loading scene settles.
        if (!isSceneLoading()) {
            endLoadScene()
        }
    }

    /**
     * 尝试加载本地场景。
     *
     * 在 [onScenesDisplayed] 收到空的场景 key 列表时调用。
     */
    private fun tryLoadLocalScene() {
        // Checks against the stored request, not the keys just displayed.
        if (!matchesSceneList(currentSceneList)) {
            LogHelper.Logger2.info(
                GCPLog, TAG,
                "tryLoadLocalScene return.because no permission"
            )
            return
        }
        // genLocalScene with a count of 1 yields exactly one local scene, already marked LOADING.
        val list = genLocalScene(1, false)
        LogHelper.Logger2.info(GCPLog, TAG, "tryLoadLocalScene list=$list")
        // If the local scene's key is already tracked it is updated; otherwise it is shown and
        // recorded as LOADING.
        list.forEach {
            addOrUpdateScene(it)
        }
    }

    /**
     * 清除所有加载状态。
     *
     * 在注销监听器时调用。
     * 操作：重置时间戳 → 清空 [loadedSceneMap]。
     */
    private fun clearLoadState() {
        // Zero makes the 10 s check in shouldWait pass for the next request.
        lastLoadTime.set(0L)
        loadedSceneMap.clear()
    }

    /**
     * 推送服务焦点到 MultiFocusStack（如果 feature 开关启用）。
     *
     * @param sceneList 待处理的场景列表。
     */
    private fun pushFocusScenes(sceneList: List<SceneData>) {
        // Pushes only services flagged isSceneFocus, and only when the SDK_1_2_14 feature is
        // enabled.
        if (FeatureSwitch.isEnabled(SDK_1_2_14)) {
            sceneList.forEach {
                it.sourceServiceList.forEach { serviceInfo ->
                    if (serviceInfo.isSceneFocus) {
                        // Example: sceneId 1000 and service key k give "1000_k".
                        val focusInfo = "${it.sceneId}_${serviceInfo.serviceKey()}"
                        MultiFocusStack.pushFocus(focusInfo)
                        LogHelper.Logger2.debug(
                            GCPLog, TAG,
                            "startLoadScene push focus, focusKey=$focusInfo"
                        )
                    }
                }
            }
        }
    }

    /**
     * 更新场景数据的服务列表（同步卡片组件中的 serviceInfo）。
     *
     * 从场景卡片的子卡片列表中导出最新的 serviceInfo，
     * 替换 sourceServiceList。
     *
     * @param sceneData 待更新的场景数据。
     */
    private fun updateSceneServiceList(sceneData: SceneData) {
        // The list is rebuilt only from child cards that carry a serviceInfo, so services without
        // a card or without serviceInfo are dropped from it.
        sceneData.sourceServiceList.clear()
        sceneData.groupCardUIData.childCards.forEach { child ->
            child.serviceInfo?.let {
                sceneData.sourceServiceList.add(it)
            }
        }
        LogHelper.Logger2.debug(
            GCPLog, TAG,
            "updateSceneServiceList end service=${
                sceneData.sourceServiceList.map { it.serviceId }
            }"
        )
    }

    /**
     * 更新场景的状态，并缓存到 [loadedSceneMap]。
     *
     * 状态：LOADING（正在加载）、SUCCESS（加载成功）、FAIL（加载失败）
     *
     * @param sceneData 场景数据。
     * @param status 新的加载状态。
     */
    private fun updateSceneStatus(sceneData: SceneData, status: Int) {
        // The status is written on the object and the object is stored under its key. It replaces
        // any earlier object with that key, which later status checks then read.
        sceneData.sceneStatus = status
        loadedSceneMap[sceneData.key] = sceneData
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "updateSceneStatus sceneStatus=$status, sceneData=$sceneData"
        )
    }

    /**
     * 添加新场景或更新现有场景。
     *
     * - 若场景 key 已存在 → 调用 [updateScene] 更新内容
     * - 若不存在 → 调用 [showScene] 显示新卡片
     *
     * @param sceneData 场景数据。
     */
    private fun addOrUpdateScene(sceneData: SceneData) {
        // Presence is decided by key alone, so a new object with an existing key goes through
        // updateScene.
        val hasScene = loadedSceneMap.containsKey(sceneData.key)
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "addOrUpdateScene hasScene=$hasScene sceneData=${sceneData}"
        )
        if (hasScene) {
            updateScene(sceneData)
        } else {
            showScene(sceneData)
        }
    }

    /**
     * 判断场景列表中是否有任何场景正在加载。
     *
     * 检查所有已加载场景的状态是否为 [SCENE_STATUS_LOADING]。
     *
     * @return true 如果有任何场景正在加载，false 如果全部加载完成。
     */
    private fun isSceneLoading(): Boolean {
        // Scans every tracked scene without stopping early. An empty map gives false.
        var isLoading = false
        loadedSceneMap.values.forEach {
            if (it.sceneStatus == SCENE_STATUS_LOADING) {
                isLoading = true
            }
        }
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "checkIsSceneLoading isLoading=$isLoading showSceneMap=${loadedSceneMap.keys}"
        )
        return isLoading
    }

    /**
     * 判断是否应该加载指定 level 的场景。
     *
     * - 若 level 无数量限制，直接允许
     * - 若 level 已加载数量小于限制，允许加载
     * - 若 level 已满（levelLoadCountMap[level] >= 最大值），禁止加载
     *
     * @param sceneData 待检查加载权限的场景。
     * @return true 可加载，false 已达到上限。
     */
    private fun isLevelAllowed(sceneData: SceneData): Boolean {
        // A level with no entry, or whose configured maximum came back null, has no limit.
        val levelMax = levelMaxCountMap[sceneData.sceneLevel] ?: return true
        // A null count (a level outside 0 to 5) counts as allowed. Example: with a maximum of 2, a
        // count of 1 is allowed and a count of 2 is refused.
        val levelCount = levelLoadCountMap[sceneData.sceneLevel]
        return if (levelCount != null && levelCount >= levelMax) {
            false
        } else {
            true
        }
    }

    /**
     * 组装场景列表，按优先级与限制规则合并多源场景数据。
     *
     * **流程**：
     * 1. 遍历所有场景数据，区分通用场景与非通用场景
     * 2. 对非通用场景进行拆分和 Level 级别配额校验
     * 3. 为拆分结果生成 contentId
     * 4. 必要时补充通用场景（确保最少 2 个卡片）
     * 5. 注入本地场景
     * 6. 异步绑定本地化场景名称（通过 SceneNameManager）
     *
     * @param sceneDataList 待组装的场景数据列表（通常来自 startLoadSceneTask）。
     * @param totalCount 目标总场景数量（考虑 maxSceneCount 限制）。
     * @return 层级配额校验通过的最终场景列表。
     */
    private fun composeSceneList(
        sceneDataList: List<SceneData>,
        totalCount: Int
    ): MutableList<SceneData> {
        // i counts accepted scenes and becomes each accepted scene's index, so indexes stay dense
        // from 0 even when splits are refused.
        val resList = mutableListOf<SceneData>()
        var i = 0L
        var hasHomeScene = false
        var bottomScene: SceneData? = null
        for (sceneData in sceneDataList) {
            // Generic scenes are not split here. Only the last one is kept as the filler source.
            if (sceneData.isGenericScene()) {
                bottomScene = sceneData
                continue
            }

            // 组装拆分的场景
            composeSplitScene(sceneData, true).forEach { scene ->
                val isAllowed = isLevelAllowed(scene)
                // Refused splits have already been composed by composeSplitScene, so any FAIL
                // status or reports made there remain even though the scene is not added.
                LogHelper.Logger2.info(
                    GCPLog, TAG,
                    "checkLevel start=$isAllowed levelLoadCountMap=$levelLoadCountMap, splitSceneData=$scene"
                )
                // Both the total cap and the level quota must pass. Example: totalCount 5 and a
                // level maximum of 1 admit the first split of that level, refuse the second, and
                // leave i unchanged.
                if (i < totalCount && isAllowed) {
                    // 若满足总共限制中level的上限的情况下
                    // 若存在多个首页场景，首页仅保留第一个
                    if (scene.isHome && !hasHomeScene) {
                        // Only the first accepted home scene keeps isHome; every later one is
                        // cleared.
                        scene.isHome = true
                        hasHomeScene = true
                    } else {
                        scene.isHome = false
                    }
                    scene.index = i
                    // Counts only accepted scenes, so isLevelAllowed sees the quota used so far in
                    // this pass.
                    val levelCount = levelLoadCountMap[scene.sceneLevel] ?: 0
                    levelLoadCountMap[scene.sceneLevel] = levelCount + 1
                    resList.add(scene)
                    i += 1

                }
                LogHelper.Logger2.info(
                    GCPLog, TAG,
                    "checkLevel end levelLoadCountMap=$levelLoadCountMap"
                )
            }

        }
        // The filler tops the list up to two cards. One accepted scene gives expectSceneCnt 1, and
        // none gives 2.
        if (resList.size < 2) {
            bottomScene?.let { scene ->
                scene.expectSceneCnt = 2 - resList.size
                // The filler's services come from the compose manager's bottom list minus service
                // ids "-10" and "-11". With no compose manager, the filler is left empty and
                // composeSplitScene returns nothing.
                scene.sourceServiceList.clear()
                // 从编排器重新获取底部服务列表（排除 -10、-11）
                composeManager?.bottomServiceList?.filterNot { it.serviceId == "-10" || it.serviceId == "-11" }?.let { list ->
                    scene.sourceServiceList.addAll(list)
                }
                LogHelper.Logger2.info(
                    GCPLog, TAG,
                    "composeSceneList sourceServiceList=${scene.sourceServiceList.map { it.serviceId }}"
                )
                // Filler splits skip the level and total checks, do not advance i, and are
                // composed with isFullLoad false.
                composeSplitScene(scene, false).forEach { splitScene ->
                    resList.add(splitScene)
                }
            }
        }
        // 添加本地场景
        if (resList.isEmpty()) {
            // With nothing composed, the local scene is the only entry.
            resList.addAll(0, genLocalScene(1, false))
        } else {
            // The local scene goes at position 1. Example: [A, B] becomes [A, local, B]. Its index
            // is its own contentId, set in genLocalScene.
            resList.addAll(1, genLocalScene(1, false))
        }
        // Names are set by a posted task that is not awaited. The returned list's objects get
        // their names whenever that task runs.
        ThreadDispatcher.postScene {
            bindSceneNames(resList)
        }
        return resList
    }

    /**
     * 为场景列表设置本地化名称。
     *
     * 通过 [SceneNameManager] 根据 sceneId 获取名称。
     *
     * @param sceneList 待绑定名称的场景列表。
     */
    private fun bindSceneNames(sceneList: MutableList<SceneData>) {
        // Without a context or a name manager, the names are left as they are.
        val context = context ?: return
        val nameManager = sceneNameManager ?: return

        sceneList.forEach { sceneData ->
            sceneData.name = nameManager.getSceneNameById(context, sceneData.sceneId)
        }
    }

    /**
     * 将单个场景拆分为多个独立的 SceneData。
     *
     * 每个拆分出的 SceneData 代表一个可独立渲染的卡片。
     *
     * **关键细节**：
     * - 使用 [getContentId] 为每个拆分的场景生成 contentId
     * - 若 sourceServiceList 已空，直接返回
     * - 若某个拆分的场景组装失败，中断拆分（后续服务不处理）
     *
     * @param sceneData 待拆分的场景数据。
     * @param isFullLoad 传给 composeScene 的加载参数。
     * @return 拆分后的 SceneData 列表。
     */
    private fun composeSplitScene(sceneData: SceneData, isFullLoad: Boolean): MutableList<SceneData> {
        val sceneList = arrayListOf<SceneData>()
        // An expectSceneCnt of 0 means no explicit count. Example: 0 with maxSceneCount 5 allows
        // up to 5 splits, and 1 allows one.
        val expectCount = if (sceneData.expectSceneCnt == 0) maxSceneCount
                          else sceneData.expectSceneCnt
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "composeSplitScene start count=$expectCount sceneData=$sceneData"
        )
        val contentIdList = arrayListOf<Long>()
        // The loop can end early: when the source services run out, or on the first failed
        // compose.
        for (index in 0 until expectCount) {
            if (sceneData.sourceServiceList.isEmpty()) {
                return sceneList
            }
            // Example: when getContentId gives null for sceneId 1000 at index 2, the contentId is
            // 1002.
            val contentId = getContentId(sceneData, index, contentIdList)
                ?: (sceneData.sceneId + index)
            // Recording the id lets later iterations see it as used, so getContentId will not hand
            // it out twice in one split run.
            contentIdList.add(contentId)

            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "composeSplitScene contentId=$contentId"
            )
            // Each split is a copy carrying the same sceneId and its own contentId.
            val splitSceneData = SceneUtils.copySceneData(sceneData, sceneData.sceneId, contentId)
            val composeSceneData = composeScene(splitSceneData, isFullLoad)
            // A failed compose is stored as FAIL in loadedSceneMap and reported with reason "0".
            // Splitting stops, but earlier successful splits are still returned.
            if (composeSceneData.isComposeFailed()) {
                updateSceneStatus(composeSceneData, SCENE_STATUS_FAIL)
                SceneUtils.reportSceneLoad(
                    screenIndex,
                    displayIndex,
                    composeSceneData,
                    reason = "0"
                )
                break
            } else {
                sceneList.add(composeSceneData)
                // The source scene takes the composed card data, so the next
                // updateSceneServiceList rebuilds sourceServiceList from the services actually
                // composed.
                sceneData.groupCardUIData = composeSceneData.groupCardUIData
            }
            updateSceneServiceList(sceneData)
            // The compose result is reported once for each successful split.
            SceneUtils.reportComposeResult(composeSceneData, screenIndex, displayIndex)
        }
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "composeSplitScene end count=$expectCount sceneList=${sceneList.map { it.key }}"
        )
        return sceneList
    }

    /**
     * 响应场景加载状态变化的回调。
     *
     * **支持的事件**：
     * - STATE_LOAD_SUCCESS：场景加载成功，状态变为 [SCENE_STATUS_SUCCESS]；
     *   若为无权限场景且仍无权限，移除其他所有场景
     * - STATE_LOAD_FAIL：重试失败时状态变为 [SCENE_STATUS_FAIL]
     * - STATE_REMOVED：场景被移除，自 loadedSceneMap 删除
     *
     * 成功（非无权限场景）或失败后，若所有场景加载完成则调用 [endLoadScene]。
     *
     * @param scene 状态变化的场景。
     * @param status 新的加载状态（如 STATE_LOAD_SUCCESS）。
     */
    private fun onSceneStateChanged(scene: SceneData, status: SceneState) {
        // Only success, failure and removal are handled. Other states return without calling
        // endLoadScene.
        when (status) {
            SceneState.STATE_LOAD_SUCCESS -> {
                updateSceneStatus(scene, SCENE_STATUS_SUCCESS)
                // The placeholder loaded. If permission still fails, every other scene is removed,
                // and endLoadScene is skipped.
                if (scene.sceneId == DEFAULT_GROUP_ID) {
                    if (!matchesSceneList(currentSceneList)) {
                        removeAllScene("240000010")
                    }
                    return
                } else {
                    // A real scene loaded while permission holds, so the placeholder is no longer
                    // needed.
                    if (matchesSceneList(currentSceneList)) {
                        removeNoPermissionScene()
                    }
                }
            }

            SceneState.STATE_LOAD_FAIL -> {
                // A retry that was not allowed or failed marks the scene FAIL. A started retry
                // leaves the status to updateScene.
                if (!loadRetryScene(scene)) {
                    updateSceneStatus(scene, SCENE_STATUS_FAIL)
                }
            }

            // Removal only drops the scene from the map and never ends the load.
            SceneState.STATE_REMOVED -> {
                removeLoadedScene(scene)
                return
            }

            else -> return
        }
        // Runs once the last LOADING scene settles, whether by success or failure.
        if (!isSceneLoading()) {
            endLoadScene()
        }
    }

    /**
     * 生成本地场景数据。
     *
     * **逻辑**：
     * - needCount<0 → 返回空列表
     * - needCount=1 → 只生成 240000012L → 200716L 场景
     * - 其他 → 生成 [localSceneMap] 中的所有场景
     * - needReverse=true 时，contentId 为 200650L 的场景 index 加 10000
     *
     * @param needCount 需要生成的数量。
     * @param needReverse 是否调整展示顺序。
     * @return 本地场景数据列表。
     */
    private fun genLocalScene(
        needCount: Int,
        needReverse: Boolean
    ): List<SceneData> {
        // A count of 0 is not below 0 and reaches the else branch, so it yields every local scene.
        if (needCount < 0) {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "genLocalScene needCount=$needCount return emptyList"
            )
            return emptyList()
        }
        val sceneDataList = arrayListOf<SceneData>()
        // A count of 1 builds one scene whose ids equal the first entry of localSceneMap.
        if (needCount == 1) {
            val sceneData = SceneData(
                240000012L,
                200716L
            )
            // The index equals the contentId, so the local scene's index is large and set apart
            // from the dense 0-based indexes that composeSceneList assigns.
            sceneData.index = sceneData.contentId
            sceneData.sceneStatus = SCENE_STATUS_LOADING
            sceneData.priority = SERVICE_PRIORITY_200
            sceneDataList.add(sceneData)
        } else {
            localSceneMap.forEach {
                val sceneData = SceneData(it.key, it.value)
                sceneData.sceneStatus = SCENE_STATUS_LOADING
                sceneData.priority = SERVICE_PRIORITY_200
                sceneData.index = sceneData.contentId
                // Example: with needReverse, contentId 200650 gets index 210650, which moves it
                // after the other local scene in any ordering by index.
                if (needReverse && it.value == 200650L) {
                    sceneData.index = sceneData.contentId + 10000
                }
                sceneDataList.add(sceneData)
            }
        }
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "genLocalScene needReverse=$needReverse needCount=$needCount list=${sceneDataList}"
        )
        return sceneDataList
    }

    /**
     * 创建无权限占位场景。
     *
     * contentId 取当前显示状态的序号。
     *
     * @return 无权限提示场景数据。
     */
    private fun createNoPermissionScene(): SceneData {
        // The contentId is the ordinal of the current display state, so different states give
        // placeholders with different contentIds.
        val sceneData = SceneData(DEFAULT_GROUP_ID, displayState.ordinal.toLong())
        sceneData.priority = SERVICE_PRIORITY_100
        return sceneData
    }

    /**
     * 获取已加载场景的映射表。
     *
     * @return 场景缓存映射表。
     */
    private fun getLoadedSceneMap(): ConcurrentHashMap<String, SceneData> {
        return loadedSceneMap
    }

    /**
     * 为场景数据生成或复用 contentId。
     *
     * **情况 1：服务已加载过**
     * - 若同一 service 已在 loadedSceneMap 的同场景 key 中，且其 contentId 未被使用，则复用该 contentId
     *
     * **情况 2：未找到相同 service**
     * - 返回已加载同场景 key 中最大的 contentId（至少为 sceneId）+ index
     *
     * @param sceneData 待生成 contentId 的场景数据。
     * @param index 卡片在列表中的索引（用于区分同 service 的不同展示）。
     * @param usedContentIds 本轮已使用的 contentId
     * @return 生成的 contentId，或 null 表示应使用 sceneId + index。
     */
    private fun getContentId(
        sceneData: SceneData,
        index: Int,
        usedContentIds: List<Long>,
    ): Long? {
        // Any exception, including a non-numeric contentId in fallbackContentId, is logged and
        // ends in null, which makes the caller use sceneId + index.
        runCatching {
            val sceneId = sceneData.sceneId.toString()

            // Matches keys that contain the sceneId text anywhere, not only as a prefix.
            val loadedSameSceneKeyList = loadedSceneMap.keys.toList()
                .filter { it.contains(sceneId) }
            LogHelper.Logger2.debug(
                GCPLog,
                TAG,
                "getContentId sceneId:$sceneId, index:$index, loadedSameSceneKeyList:${loadedSameSceneKeyList}"
            )

            // When nothing is loaded for this scene, null lets the caller use sceneId + index.
            if (loadedSameSceneKeyList.isEmpty()) {
                return null
            }
            // 按 key 中的 contentId 排序
            val customSortedList = loadedSameSceneKeyList.sortedWith { first, second ->
                val firstId = first.split("_").getOrNull(1)?.toLongOrNull() ?: 0L
                // Keys are ordered by the number after the first '_', with missing or unparsable
                // parts sorting as 0. The smallest loaded contentId with a matching service is
                // therefore reused first.
                val secondId = second.split("_").getOrNull(1)?.toLongOrNull() ?: 0L
                firstId.compareTo(secondId)
            }
            LogHelper.Logger2.debug(
                GCPLog,
                TAG,
                "getContentId customSortedList:$customSortedList"
            )
            // Set when a matching service is found but its contentId was already used in this
            // split run; null is then returned instead of a fallback id.
            var isServiceDontSame = false
            for (key in customSortedList) {
                val elements = key.split("_")
                // Keys without a '_' carry no contentId and are skipped.
                if (elements.isEmpty() || elements.size < 2) {
                    continue
                }
                loadedSceneMap[key]?.let {
                    val sourceServiceList = sceneData.sourceServiceList
                    val cards = it.groupCardUIData.childCards
                    if (cards.isNotEmpty()) {
                        cards.forEach { childCard ->
                            childCard.serviceInfo?.let { serviceInfo ->
                                for (info in sourceServiceList) {
                                    val sameInstanceId =
                                        if (FeatureSwitch.isEnabled(SDK_1_2_6)) {
                                            LogHelper.Logger2.debug(
                                                GCPLog,
                                                TAG,
                                                "getContentId ${info.serviceInstanceId}"
                                            )
                                            info.serviceInstanceId == serviceInfo.serviceInstanceId
                                        } else {
                                            // 开关关闭时只按 serviceId 判断是否相同
                                            true
                                        }
                                    if (info.serviceId == serviceInfo.serviceId && sameInstanceId) {
                                        LogHelper.Logger2.debug(
                                            GCPLog,
                                            TAG,
                                            "getContentId contains SameService ${info.serviceId}"
                                        )
                                        // Reuses the contentId of the loaded key that already
                                        // shows this service, so the same service keeps its card
                                        // key across loads.
                                        val loadedContentId = elements[1].toLong()
                                        LogHelper.Logger2.debug(
                                            GCPLog,
                                            TAG,
                                            "getContentId loadedContentId:$loadedContentId, usedContentId:${usedContentIds.toList()}"
                                        )
                                        // Example: a match at contentId 1003 is returned if 1003
                                        // is not yet in usedContentIds. Otherwise the search goes
                                        // on with the remaining services and keys.
                                        if (!usedContentIds.contains(loadedContentId)) {
                                            return loadedContentId
                                        } else {
                                            isServiceDontSame = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only when no loaded card shares any of this scene's services does a new id come from
            // fallbackContentId.
            if (!isServiceDontSame) {
                return fallbackContentId(loadedSameSceneKeyList, sceneId, index)
            }
        }.onFailure {
            LogHelper.Logger2.error(
                GCPLog,
                TAG,
                "getContentId error:${it.message}"
            )
        }
        return null
    }

    /**
     * 取 sceneKeys 中最大的 contentId（至少为 sceneId）加上 index。
     */
    private fun fallbackContentId(
        sceneKeys: List<String>,
        sceneId: String,
        index: Int
    ): Long {
        // The result is never below sceneId + index. Example: keys "x_1003" and "x_1001", sceneId
        // 1000 and index 1 give 1004.
        var lastContentId = sceneId.toLong()
        sceneKeys.forEach { key ->
            val elements = key.split("_")
            if (elements.isEmpty() || elements.size < 2) {
                return@forEach
            }
            // A non-numeric part throws here, and the exception is caught by getContentId's
            // runCatching.
            val cachedContentId = elements[1].toLong()
            if (cachedContentId > lastContentId) {
                lastContentId = cachedContentId
            }
        }
        return lastContentId + index
    }

    /**
     * 获取已加载（加载成功）的场景数量。
     *
     * 统计 loadedSceneMap 中 sceneStatus == SCENE_STATUS_SUCCESS 的场景数量。
     *
     * @return 已成功加载的场景数量。
     */
    private fun getLoadedSceneCount(): Int {
        // Only SUCCESS counts; LOADING and FAIL scenes are ignored.
        var count = 0
        for (sceneData in getLoadedSceneMap().values) {
            if (sceneData.sceneStatus == SCENE_STATUS_SUCCESS) {
                count += 1
            }
        }
        LogHelper.Logger2.info(GCPLog, TAG, "getLoadedSceneCount count=$count")
        return count
    }

    /**
     * 初始化场景数量限制与 Level 配额。
     *
     * 由 [registerListener] 与 [permissionCallback] 调用，
     * 从 [SharedPrefsUtil] 读取最大场景数，并根据设备情况进行调整。
     *
     * **调整**：
     * - 若 [SceneUtils.hasEnoughMemory] 为 false：isExport 时最多 2 个场景，否则最多 3 个场景
     *
     * 同时初始化各 Level 的配额限制（从 RusDataCache 读取）。
     *
     * @param isRegister 是否由注册时触发（仅用于日志）。
     */
    private fun initSceneLimits(isRegister: Boolean) {
        // A stored "maxScene" value wins over the default of 5.
        maxSceneCount = SharedPrefsUtil.getLazyInstance().getInt("maxScene", DEFAULT_MAX_SCENE)
        context?.let { context ->
            if (!SceneUtils.hasEnoughMemory(context)) {
                val deviceStatus = StatusHelper
                maxSceneCount = if (deviceStatus.isExport(context)) {
                    EXPORT_MAX_SCENE.coerceAtMost(maxSceneCount)
                } else {
                    NON_EXPORT_MAX_SCENE.coerceAtMost(maxSceneCount)
                }
            }
        }
        // Levels 0 to 5 are read again on each call. A null result leaves that level unlimited in
        // isLevelAllowed.
        for (key in 0..5) {
            val levelCount = RusDataCache.getMaxStackQuantity(key.toString())
            levelMaxCountMap[key] = levelCount
        }
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "initDefaultAndMaxSceneCount isRegister=$isRegister maxScene=$maxSceneCount " +
                "levelMaxCountMap=$levelMaxCountMap "
        )
    }

    /**
     * Elapsed-realtime of the last metadata read; 0 means it has not been read yet.
     */
    private var lastTime = 0L

    /**
     * 检查是否仅使用 default queue。
     *
     * 读取 com.oplus.metis 包元数据，结果最多每 30 分钟刷新一次。
     *
     * @return true 如果仅使用 default queue，false 否则。
     */
    private fun initDefaultQueueOnly(): Boolean {
        // Without a context, the last cached value is returned as is.
        context?.let {
            val currentTime = SystemClock.elapsedRealtime()
            // Refreshes on the first call or after more than 30 × 60 × 1000 = 1,800,000 ms.
            if (lastTime == 0L || currentTime - lastTime > 30 * 60 * 1000) {
                isDefaultQueueOnly =
                    runCatching {
                        val appInfo = it.packageManager.getApplicationInfo(
                            "com.oplus.metis",
                            PackageManager.GET_META_DATA
                        )
                        val bundle = appInfo.metaData
                        // A missing bundle, a missing key or a non-Boolean value all give false.
                        bundle?.get("defaultQueueOnlyExtend2ndCardHolder") as? Boolean ?: false
                    }.onFailure {
                        LogHelper.Logger2.error(
                            GCPLog,
                            "AppExt",
                            "getMetaDataFromApp NameNotFoundException",
                            throwable = it
                        )
                    }.getOrDefault(false)

                // The time is stored even after a failed read, so a failure is not retried for 30
                // minutes.
                lastTime = currentTime

            }
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "initDefaultQueueOnly isDefaultQueueOnly=$isDefaultQueueOnly lastTime=$lastTime."
            )
        }
        return isDefaultQueueOnly
    }

    /**
     * 场景加载失败后的重试逻辑。
     *
     * **重试条件**：
     * - 场景的优先级不是 SERVICE_PRIORITY_400（避免重复重试）
     * - 场景的 expectSceneCnt 为 1
     *
     * **重试流程**：
     * 1. 提升优先级至 400（阻止再次重试）
     * 2. 调用 removeFailedServices、updateServiceList
     * 3. 重新组装该场景并加载
     * 4. 若仍失败，上报失败事件，返回 false
     *
     * @param sceneData 加载失败的场景数据。
     * @return true 如果已启动重试，false 如果不满足重试条件或组装失败。
     */
    override fun loadRetryScene(sceneData: SceneData): Boolean {
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "start loadRetryScene priority=${sceneData.priority} sceneData=${sceneData}"
        )
        // Only single-card scenes that have not yet been retried qualify; a priority of 400 marks
        // a scene already retried.
        if (sceneData.priority == SERVICE_PRIORITY_400 || sceneData.expectSceneCnt != 1) {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "loadRetryScene no need retry.sceneData=${sceneData}"
            )
            return false
        }
        // The priority is raised before composing, so a second failure of the same object stops at
        // the check above.
        sceneData.priority = SERVICE_PRIORITY_400
        removeFailedServices(sceneData)
        updateServiceList(sceneData)
        // The copy keeps the same sceneId and contentId, so the retried scene replaces the failed
        // one under the same key.
        val splitSceneData = SceneUtils.copySceneData(sceneData, sceneData.sceneId, sceneData.contentId)
        val composeSceneData = composeScene(splitSceneData, false)
        if (composeSceneData.isComposeFailed()) {
            LogHelper.Logger2.info(GCPLog, TAG, "loadRetryScene ComposeFailed.${composeSceneData}")
            SceneUtils.reportSceneLoad(
                screenIndex,
                displayIndex,
                composeSceneData,
                reason = "0"
            )
            return false
        }
        // A key already in the map goes through updateScene, which keeps SUCCESS or sets LOADING
        // from the stored status.
        addOrUpdateScene(composeSceneData)
        SceneUtils.reportComposeResult(composeSceneData, screenIndex, displayIndex)
        return true
    }

    /**
     * 将 isSceneShow 标志置为 false。
     */
    fun resetSceneShow() {
        // After this, shouldWait defers new unbound requests while scenes are tracked, until
        // onSceneShown runs.
        isSceneShow.set(false)
    }

    /**
     * 权限变化回调处理。
     *
     * 状态未变时直接返回；有权限时移除无权限场景并重新加载，否则加载无权限场景。
     *
     * @param state 新的显示状态。
     */
    fun onPermissionChanged(state: GroupCardDisplayState) {
        // A repeated state changes nothing and starts no load.
        val currState = displayState
        if (state == currState) {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "onPermissionChanged state:$state is same as currentState,return!"
            )
            return
        }
        // The new state is stored first, so a load started below passes the NOT_DISPLAYED check in
        // startLoadSceneTask.
        displayState = state
        if (matchesSceneList(currentSceneList)) {
            removeNoPermissionScene()
            // With no stored request yet, a replay is scheduled after 3 s instead of loading an
            // empty list now.
            if (currentSceneList.isNotEmpty()) {
                reStartLoadScene()
            } else {
                ThreadDispatcher.postSceneDelayed(pendingRunnable, 3000L)
            }
        } else {
            loadNoPermissionScene()
        }
    }

    /**
     * 显示场景的回调通知。
     *
     * 将对应场景的状态设为 SUCCESS。
     *
     * @param sceneKeys 已显示的场景 key 列表。若为空或 null，触发本地场景兜底。
     */
    fun onScenesDisplayed(sceneKeys: List<String>?) {
        // Keys not tracked in loadedSceneMap are ignored.
        sceneKeys?.forEach { sceneKey ->
            loadedSceneMap[sceneKey]?.let {
                it.sceneStatus = SCENE_STATUS_SUCCESS
            }
        }
        // Both a null list and an empty list fall back to the local scene.
        if (sceneKeys.isNullOrEmpty()) tryLoadLocalScene()
    }

    /**
     * 分发场景状态事件。
     *
     * @param sceneData 状态变化的场景。
     * @param stateType 加载状态事件类型（STATE_LOAD_SUCCESS、STATE_LOAD_FAIL、STATE_REMOVED 等）。
     */
    override fun dispatchSceneState(sceneData: SceneData, stateType: SceneState) {
        onSceneStateChanged(sceneData, stateType)
    }

    /**
     * 场景已展示的通知。
     *
     * 标记 isSceneShow，并触发被暂缓的场景加载。
     */
    fun onSceneShown() {
        // Marks the view as shown, so shouldWait stops deferring on the shown check.
        isSceneShow.set(true)
        // compareAndSet lets only one caller clear the flag and replay the deferred request.
        if (hasPendingLoad.compareAndSet(true, false)) {
            reStartLoadScene()
        }
    }

    /**
     * 以 currentSceneList 重新加载场景。
     */
    override fun reStartLoadScene() {
        // The replay uses the latest stored request, including one that was rejected or deferred.
        val sceneList = mutableListOf<SceneData>()
        sceneList.addAll(currentSceneList)
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "reStartLoadScene currentSceneList=$sceneList"
        )
        loadScenes(sceneList, true)
    }

    /**
     * 拖动后刷新所有场景。
     */
    override fun refreshSceneAfterDrag() {
        // With no stored request, the drag refresh only logs.
        if (currentSceneList.isNotEmpty()) {
            loadScenes(currentSceneList, true)
        } else {
            LogHelper.Logger2.error(GCPLog, TAG, "refreshSceneAfterDrag currentSceneList is empty")
        }
    }

    /**
     * 移除所有已加载的场景。
     *
     * 若指定 excludeSceneId，该场景先从映射表中取出，不参与移除通知。
     *
     * @param excludeSceneId 排除的场景 key。
     */
    fun removeAllScene(excludeSceneId: String? = null) {
        // The queued replay and the delay task are cancelled first, so neither runs against the
        // scenes removed below.
        ThreadDispatcher.cancelScene(pendingRunnable)
        removeDelayTask()
        val removeMap = getLoadedSceneMap()
        // The excluded key is matched against scene keys in the map; a value that matches no key
        // removes nothing here.
        excludeSceneId?.let {
            removeMap.remove(it)
        }
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "removeAllScene removeMap=${removeMap.keys} excludeScenedId=$excludeSceneId"
        )
        // The override removes each scene from the base view and from
        // loadedSceneMap. Because removeMap is the live loadedSceneMap and not a copy, the
        // excluded key is dropped from the map without being passed here, so that scene stays on
        // screen.
        removeScenes(removeMap.values.toMutableList())
    }

    /**
     * 注册监听器。
     *
     * **初始化流程**：
     * 1. 调用父类 registerListener
     * 2. 初始化场景数量限制
     * 3. 注册 app_ums_card_group 回调
     *
     * @param groupCard GroupCard 实例。
     * @param composeManager IxroLinManager 编排器。
     * @param callback SceneView 回调。
     */
    override fun registerListener(
        groupCard: IGroupCard,
        composeManager: IxroLinManager,
        callback: SceneView,
    ) {
        // The limits are read on every registration. The registry callback re-reads them later
        // when it fires.
        super.registerListener(groupCard, composeManager, callback)
        initSceneLimits(true)
        SceneRegistry.registerCallback("app_ums_card_group", permissionCallback)
    }

    /**
     * 将当前场景中用户选择的服务标记为强制重建，并写入解锁后首次加载标记。
     */
    fun setDefaultServiceForceLoad() {
        // Both the current and the original service lists are marked, for every stored scene.
        currentSceneList.forEach { sceneData ->
            sceneData.sourceServiceList.forEach { serviceInfo ->
                if (with(DefaultServiceHelper) { serviceInfo.isUserSelectedService() }) {
                    // Only services that DefaultServiceHelper reports as user-selected are marked.
                    // extras is written only when it is not null.
                    serviceInfo.forceRebuild = true
                    serviceInfo.extras?.put("is_first_load_after_unlocked", true)
                    LogHelper.Logger2.info(
                        GCPLog,
                        TAG,
                        "setDefaultServiceForceLoad serviceInfo=$serviceInfo"
                    )
                }
            }
            sceneData.originalServiceList.forEach { serviceInfo ->
                if (with(DefaultServiceHelper) { serviceInfo.isUserSelectedService() }) {
                    serviceInfo.forceRebuild = true
                    serviceInfo.extras?.put("is_first_load_after_unlocked", true)
                    LogHelper.Logger2.info(
                        GCPLog,
                        TAG,
                        "setDefaultServiceForceLoad originalServiceList serviceInfo=$serviceInfo"
                    )
                }
            }
        }
    }

    /**
     * 设置场景名称管理器，用于获取本地化场景名称。
     *
     * @param nameManager SceneNameManager 实例。
     */
    fun setSceneNameManager(nameManager: SceneNameManager) {
        this.sceneNameManager = nameManager
        LogHelper.Logger2.debug(
            GCPLog,
            TAG,
            "setSceneNameManager nameManager=$nameManager"
        )
    }

    /**
     * 检查是否没有加载成功的场景。
     *
     * @return true 如果没有已加载的场景，false 否则。
     */
    fun isSceneListEmpty(): Boolean {
        // Scenes still loading or failed count as empty, so a list with only LOADING scenes
        // reports true.
        return getLoadedSceneCount() < 1
    }

    /**
     * Ends a load pass: shows the placeholder when permission fails and starts a deferred request
     * once the view is shown.
     */
    override fun endLoadScene() {
        // The placeholder is added even when scenes are still loading.
        if (!matchesSceneList(currentSceneList)) {
            loadNoPermissionScene()
        }
        // A deferred request is replayed only when nothing is loading and the view is shown. The
        // flag is cleared atomically so the replay is scheduled once.
        if (!isSceneLoading() && isSceneShow.get() && hasPendingLoad.compareAndSet(true, false)) {
            // 启动未执行的加载请求
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "endLoadScene start load pending sceneList"
            )
            // The replay runs 3 s later and is cancelled by any direct load or removal before
            // then.
            ThreadDispatcher.postSceneDelayed(pendingRunnable, 3000L)
        } else {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "endLoadScene showSceneMap=$loadedSceneMap"
            )
        }
    }

    override fun loadNoPermissionScene() {
        if (composeManager == null) {
            LogHelper.Logger2.warn(
                GCPLog,
                TAG,
                "loadNoPermissionScene return because composeManager is null"
            )
            return
        }
        // Without active listeners, no placeholder is added.
        if (!hasActiveListeners()) {
            LogHelper.Logger2.info(
                GCPLog, TAG,
                "loadNoPermissionScene return because has no group card."
            )
            return
        }
        // The placeholder's key depends on the current display state, so a state change can add a
        // second placeholder under a new key.
        val sceneData = createNoPermissionScene()
        addOrUpdateScene(sceneData)
        // The field is set after the scene is added, so removeNoPermissionScene can find and
        // remove it later.
        noPermissionScene = sceneData
        LogHelper.Logger2.info(
            GCPLog, TAG,
            "loadNoPermissionScene noPermissionScene=$noPermissionScene"
        )
    }

    /**
     * 注销监听器。
     *
     * **清理流程**：
     * 1. 调用父类 unregisterListener
     * 2. 异步清空加载状态
     * 3. 取消待处理的加载请求与延迟任务
     * 4. 取消 app_ums_card_group 回调注册
     *
     * @param groupCard GroupCard 实例。
     */
    override fun unregisterListener(groupCard: IGroupCard) {
        super.unregisterListener(groupCard)
        // Clearing the map and timestamp is posted rather than done inline, while cancelling and
        // unregistering happen at once.
        ThreadDispatcher.postScene {
            clearLoadState()
        }
        ThreadDispatcher.cancelScene(pendingRunnable)
        removeDelayTask()
        SceneRegistry.unregisterCallback("app_ums_card_group", permissionCallback)
    }

    /**
     * 显示场景并更新状态为 LOADING。
     *
     * 与父类 [showScene] 的区别：
     * - 调用 updateSceneStatus 标记为 SCENE_STATUS_LOADING
     *
     * @param scene 待显示的场景数据。
     */
    override fun showScene(scene: SceneData) {
        // The scene is recorded as LOADING before the base shows it, so isSceneLoading counts it
        // from that point.
        updateSceneStatus(scene, SCENE_STATUS_LOADING)
        super.showScene(scene)
    }

    /**
     * 超时场景处理，此处仅输出日志。
     */
    /** The timeout check goes on only while a scene is still loading. */
    override fun shouldRunDelayTask(): Boolean = isSceneLoading()

    override fun cancelTask() {
        // Only logs; no scene is removed or changed on timeout.
        LogHelper.Logger2.info(GCPLog, TAG, "showTimeOutScene do nothing")
    }

    /**
     * 异步启动场景加载任务。
     *
     * 通过 [ThreadDispatcher.postScene] 执行，避免阻塞调用线程。
     *
     * @param sceneList 待加载的场景列表。
     * @param bound 是否是刚刚绑定状态
     */
    override fun loadScenes(sceneList: MutableList<SceneData>, bound: Boolean) {
        // Every load runs through ThreadDispatcher.postScene. The list is passed as given, and
        // startLoadSceneTask stores its own copy.
        ThreadDispatcher.postScene {
            startLoadSceneTask(sceneList, bound)
        }
    }

    /**
     * 从加载映射中移除场景。
     *
     * 调用父类处理后，将其从 loadedSceneMap 删除，
     * 避免后续操作基于已删除的场景做逻辑判断。
     *
     * @param sceneList 待删除的场景列表。
     */
    override fun removeScenes(sceneList: List<SceneData>) {
        // The view is updated first, then each scene's key leaves loadedSceneMap.
        super.removeScenes(sceneList)
        sceneList.forEach { sceneData ->
            removeLoadedScene(sceneData)
        }
    }

    /**
     * 新增场景并更新状态。
     *
     * 对每个新增场景：
     * - 若已在 loadedSceneMap 中，标记为 SCENE_STATUS_SUCCESS（已加载过）
     * - 若不在，标记为 SCENE_STATUS_LOADING（即将加载）
     * - 收集场景中的所有 serviceKey
     *
     * 完成后计算被移除的服务（对比 lastServiceKeys），通知 onCardsChanged。
     *
     * @param sceneList 待新增的场景列表。
     */
    override fun replaceScenes(sceneList: List<SceneData>) {
        val serviceKeys = hashSetOf<String>()
        sceneList.forEach { sceneData ->
            if (loadedSceneMap.containsKey(sceneData.key)) {
                updateSceneStatus(sceneData, SCENE_STATUS_SUCCESS)
            } else {
                updateSceneStatus(sceneData, SCENE_STATUS_LOADING)
            }
            loadedSceneKeys.add(sceneData.key)
            sceneData.groupCardUIData.childCards.forEach { cardData ->
                cardData.serviceInfo?.let {
                    serviceKeys.add(it.serviceKey())
                }
            }
        }
        // Example: last keys {a, b} and new keys {b, c} give the removed list [a].
        val removedServiceKeyList = (lastServiceKeys - serviceKeys).toList()
        onCardsChanged(removedServiceKeyList)
        // The new set becomes the baseline for the next replaceScenes call.
        lastServiceKeys.clear()
        lastServiceKeys.addAll(serviceKeys)
        // replaceScenes pushes the composed list up to the
        // base view. The status and key bookkeeping above must finish before this call.
        super.replaceScenes(sceneList)
    }

    /**
     * 更新场景状态与展示。
     *
     * 与 [showScene] 的区别：
     * - 若场景已在 loadedSceneMap 中，根据已加载状态标记为 SCENE_STATUS_SUCCESS 或 SCENE_STATUS_LOADING；
     * - 然后调用父类 updateScene 更新 UI。
     *
     * @param scene 待更新的场景数据。
     */
    override fun updateScene(scene: SceneData) {
        // A key that is not tracked gets no status change; only the base update runs.
        val sceneData = loadedSceneMap[scene.key]
        if (sceneData != null) {
            if (sceneData.sceneStatus == SCENE_STATUS_SUCCESS) {
                updateSceneStatus(scene, SCENE_STATUS_SUCCESS)
            } else {
                updateSceneStatus(scene, SCENE_STATUS_LOADING)
            }
        }
        super.updateScene(scene)
    }


    /**
     * Ids, default limits, status codes and priorities shared by the loader's methods.
     */
    companion object {
        private const val TAG = "MultiStackSceneLoader"

        /** 无权限占位场景的 sceneId */
        private const val DEFAULT_GROUP_ID = 240000010L

        /** 默认最大场景数量（若未从 SharedPreferences 读取） */
        private const val DEFAULT_MAX_SCENE = 5

        /** 场景加载状态：正在加载 */
        private const val SCENE_STATUS_LOADING = 1
        /** 场景加载状态：加载成功 */
        private const val SCENE_STATUS_SUCCESS = 2
        /** 场景加载状态：加载失败 */
        private const val SCENE_STATUS_FAIL = 3

        /** 场景优先级：无权限场景 */
        private const val SERVICE_PRIORITY_100 = 100
        /** 场景优先级：本地场景 */
        private const val SERVICE_PRIORITY_200 = 200
        /** 场景优先级：重试（已重试过） */
        private const val SERVICE_PRIORITY_400 = 400

        /** isExport 为 true 时支持的最大场景数 */
        private const val EXPORT_MAX_SCENE = 2
        /** isExport 为 false 时支持的最大场景数 */
        private const val NON_EXPORT_MAX_SCENE = 3

    }
}
