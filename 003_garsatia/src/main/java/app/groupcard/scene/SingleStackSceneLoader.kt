/*
 * Drives a card that shows one scene at a time. loadScenes keeps a deep copy of the incoming list
 * and the sources of its first entry, then checks display state, compose manager and permission
 * before composing a default scene from the stored sources. It loads that scene, or a placeholder
 * when composing fails. loadScene calls showScene for the first scene and updateScene after that,
 * and remembers the result as sceneData. Load results come back through dispatchSceneState, which
 * marks readiness and either ends the delay task, retries once or falls back to the placeholder.
 * Permission changes and drags replay the stored list through reStartLoadScene.
 */
package app.groupcard.scene

import app.groupcard.broadcast.SceneUtils
import app.groupcard.broadcast.ThreadDispatcher
import ixrolin.GroupCardUIData
import com.oplus.groupcard.plugin.utils.GCPLog
import app.searchbar.SceneState
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.BaseStackSceneLoader
import garsatia.appplugin.groupcard.scene.DelayedTaskRunner
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.decision.ServiceInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单迭代器UI加载逻辑.
 */
class SingleStackSceneLoader : BaseStackSceneLoader(), DelayedTaskRunner {
    /**
     * Current scene, volatile so other threads see the latest assignment; null means nothing is
     * shown yet, which makes loadScene call showScene instead of updateScene.
     */
    @Volatile
    private var sceneData: SceneData? = null

    private var pendingLoad = false

    private var pendingRestart = false

    /**
     * Deep copy of the last non-empty list given to loadScenes; replayed by reStartLoadScene and
     * refreshSceneAfterDrag and checked by onPermissionChanged.
     */
    private var sceneList: List<SceneData> = ArrayList()

    /**
     * Sources of the first scene of the last list whose first scene had any; copied into every
     * default scene that loadScenes composes.
     */
    private var sourceServiceList = CopyOnWriteArrayList<ServiceInfo>()

    /**
     * Set by the first load success or failure; while it is false, shouldRunDelayTask returns
     * true.
     */
    private var sceneReady = AtomicBoolean(false)

    /**
     * Posted with a 3000 ms delay by onPermissionChanged; loadScenes, removeAllScene and
     * unregisterListener cancel it.
     */
    private var pendingRunnable =
        Runnable {
            GCPLog.i(
                "SingleStackSceneLoader",
                "start run pendingRunnable to reStartLoadScene",
            )
            reStartLoadScene()
        }

    override fun shouldRunDelayTask(): Boolean = sceneReady.get() == false

    override fun unregisterListener(groupCard: IGroupCard) {
        super.unregisterListener(groupCard)
        // Clears all per-registration state, so a later registration starts again with showScene
        // and with sceneReady false.
        ThreadDispatcher.cancelScene(pendingRunnable)
        sceneReady.set(false)
        sceneData = null
        pendingLoad = false
        pendingRestart = false
    }

    /**
     * 加载方法-占位符.
     */
    private fun loadPlaceholderScene() {
        // Priority 500 marks the placeholder; loadRetryScene only retries priority 300, so the
        // placeholder is never retried.
        val placeholderScene =
            SceneData(
                sceneId = -1000L,
                contentId = SceneConfig.INSTANCE.getNoServiceState(),
            )
        placeholderScene.priority = 500
        loadScene(placeholderScene)
    }

    override fun endLoadScene() {
        GCPLog.i("SingleStackSceneLoader", "endLoadScene")
        // Pairs with startDelayTask(7000L) in loadScenes.
        removeDelayTask()
    }

    override fun loadNoPermissionScene() {
        if (composeManager == null) {
            GCPLog.w("SingleStackSceneLoader", "startLoadScene return because composeManager is null")
            return
        }

        // Priority 100 is neither the retryable 300 nor the placeholder's 500, so a failed
        // no-permission scene is not retried; contentId carries the current displayState ordinal.
        val sceneData = SceneData(sceneId = -1000L, contentId = displayState.ordinal.toLong())
        sceneData.priority = 100
        loadScene(sceneData)
    }

    override fun loadRetryScene(sceneData: SceneData): Boolean {
        //            移除失败服务，重试场景
        if (sceneData.priority == 300) {
            GCPLog.i("SingleStackSceneLoader", "start loadRetryScene sceneData=$sceneData")
            sceneData.priority = 400
            removeFailedServices(sceneData)
            val retryScene = composeScene(sceneData)
            loadScene(retryScene)
            return true
        } else {
            GCPLog.i("SingleStackSceneLoader", "loadRetryScene no need retry.sceneData=$sceneData")
        }
        return false
    }

    override fun cancelTask() {
        loadPlaceholderScene()
    }

    /**
     * sceneStatus codes used here: 1 while loading, 2 after success, 3 after a failure that is not
     * retried.
     */
    fun loadScene(sceneData: SceneData): Boolean {
        if (this.sceneData != null) {
            updateScene(sceneData)
        } else {
            showScene(sceneData)
        }
        this.sceneData = sceneData
        this.sceneData?.sceneStatus = 1
        GCPLog.i("SingleStackSceneLoader", "loadScene groupCardExpectState=$displayState sceneData=${this.sceneData} groupCardUIData=${sceneData.groupCardUIData}")
        return true
    }

    /**
     * Calls on one instance run one at a time, since permission changes, drags and restarts all
     * come through here.
     */
    @Synchronized
    override fun loadScenes(
        sceneList: MutableList<SceneData>,
        isRestart: Boolean,
    ) {
        // Any pending restart is dropped first, even for an empty list, because this call replaces
        // it.
        ThreadDispatcher.cancelScene(pendingRunnable)
        // An empty list returns before sceneList is overwritten, so later restarts still use the
        // previous list.
        if (sceneList.isEmpty()) {
            GCPLog.w("SingleStackSceneLoader", "sceneList is empty.end load scene")
            return
        }
        // Keeps a deep copy, so later changes to the caller's list do not reach reStartLoadScene.
        this.sceneList = SceneUtils.deepCopySceneList(sceneList).toList()
        val newCurrentSceneData = sceneList.first()
        GCPLog.i(
            "SingleStackSceneLoader",
            "startLoadScene hasPermission=${matchesSceneList(sceneList)} " +
                "isRestart=$isRestart sourceServiceList=${newCurrentSceneData.sourceServiceList.map { it.serviceId }}",
        )
        // Only a non-empty source list replaces the stored sources. A list whose first scene has
        // none keeps the sources from an earlier call.
        if (newCurrentSceneData.sourceServiceList.isNotEmpty()) {
            sourceServiceList.clear()
            sourceServiceList.addAll(newCurrentSceneData.sourceServiceList)
        }
        // The list and its sources are stored before this return, so a later permission change
        // can reload them.
        if (displayState == GroupCardDisplayState.NOT_DISPLAYED) {
            GCPLog.w("SingleStackSceneLoader", "permission has not init.end load scene")
            return
        }

        if (composeManager == null) {
            GCPLog.w("SingleStackSceneLoader", "startLoadScene return because composeManager is null")
            return
        }

        if (!matchesSceneList(sceneList)) {
            loadNoPermissionScene()
        } else {
            // The delay task starts before composing; shouldRunDelayTask turns false once
            // dispatchSceneState reports a result.
            startDelayTask(7000L)
            // A fresh default scene carries the stored sources. The list's first scene supplies
            // only sources and the permission check, not content.
            val curScene = SceneUtils.createDefaultScene()
            curScene.sourceServiceList.addAll(sourceServiceList)
            val defaultScene = composeScene(curScene)
            // A compose failure shows the placeholder and reports reason "0"; a success loads the
            // scene and reports the compose result.
            if (defaultScene.isComposeFailed()) {
                loadPlaceholderScene()
                SceneUtils.reportSceneLoad(
                    screenIndex,
                    displayIndex,
                    defaultScene,
                    reason = "0",
                )
            } else {
                loadScene(defaultScene)
                SceneUtils.reportComposeResult(
                    defaultScene,
                    screenIndex,
                    displayIndex,
                )
            }
        }
    }

    fun onPermissionChanged(state: GroupCardDisplayState) {
        // A repeated notification of the same state returns here and causes no reload.
        if (state == displayState) {
            GCPLog.i("SingleStackSceneLoader", "onPermissionChanged state is same as currentState,return!")
            return
        }
        displayState = state
        if (matchesSceneList(sceneList)) {
            // 场景列表为空时延迟重新加载
            if (sceneList.isNotEmpty()) {
                reStartLoadScene()
            } else {
                // With no list yet, the restart is tried after 3000 ms; loadScenes cancels it
                // once a list arrives.
                ThreadDispatcher.postSceneDelayed(pendingRunnable, 3000L)
            }
        } else {
            loadNoPermissionScene()
        }
    }

    override fun dispatchSceneState(
        sceneData: SceneData,
        state: SceneState,
    ) {
        // A result for a scene without sources leaves the previous current scene in place, and the
        // status updates below apply to that scene.
        if (sceneData.sourceServiceList.isNotEmpty()) {
            this.sceneData = sceneData
        }
        when (state) {
            SceneState.STATE_LOAD_SUCCESS -> {
                sceneReady.set(true)
                this.sceneData?.sceneStatus = 2
                endLoadScene()
            }
            SceneState.STATE_LOAD_FAIL -> {
                // Only the first failure before any success shows the placeholder ahead of the
                // retry, and the retry scene then replaces it.
                if (sceneReady.compareAndSet(false, true)) {
                    loadPlaceholderScene()
                }
                if (!loadRetryScene(sceneData)) {
                    // loadPlaceholderScene makes the placeholder the current sceneData, so status
                    // 3 is set on the placeholder, not on the failed scene.
                    loadPlaceholderScene()
                    this.sceneData?.sceneStatus = 3
                }
            }
            else -> {}
        }
    }

    // 使用当前场景列表重新加载
    override fun reStartLoadScene() {
        // An empty sceneList reaches loadScenes and returns there with a warning.
        loadScenes(sceneList.toMutableList(), true)
    }

    /**
     * Same replay as reStartLoadScene, but an empty list is logged at debug level and never
     * reaches loadScenes.
     */
    override fun refreshSceneAfterDrag() {
        if (sceneList.isNotEmpty()) {
            loadScenes(sceneList.toMutableList(), true)
        } else {
            GCPLog.d("SingleStackSceneLoader", "refreshSceneAfterDrag currentSceneList is empty")
        }
    }

    fun removeAllScene() {
        GCPLog.i("SingleStackSceneLoader", "removeAllScene currentSceneData=$sceneData")
        ThreadDispatcher.cancelScene(pendingRunnable)
        // The pending restart and the delay task are stopped first so that neither reloads a scene
        // after removal.
        removeDelayTask()
        // Passes the current scene to removeScenes; nothing happens when no scene is loaded.
        sceneData?.let {
            removeScenes(mutableListOf(it))
        }
    }

    fun setChildCardDataInfo(
        data: List<GroupChildCardDataInfo>,
        isDrag: Boolean,
        callback: (SceneData) -> Unit,
    ) {
        GCPLog.i("SingleStackSceneLoader", "setChildCardDataInfo isDrag=$isDrag.data=$data")
        // Child data is bound only while the current scene exists and is marked isDrag, which
        // setSceneInitData sets.
        if (sceneData == null || sceneData?.isDrag == true) {
            sceneData?.let { scene ->
                bindChildCardData(scene, data)
                callback(scene)
                sceneData = scene
            } ?: run {
                GCPLog.i("SingleStackSceneLoader", "setChildCardDataInfo,currentSceneData is null")
            }
        } else {
            GCPLog.i("SingleStackSceneLoader", "setChildCardDataInfo,currentSceneData?.isDrag == false,no need to load scene!")
        }
    }

    fun setSceneInitData(
        data: GroupCardUIData,
        isDrag: Boolean,
        callback: (SceneData) -> Unit,
    ) {
        GCPLog.i("SingleStackSceneLoader", "setSceneInitData isDrag=$isDrag.data=$data")
        // A default scene is created when none exists, so the callback normally always receives
        // one; the null branch is reached only if sceneData is cleared between these reads.
        if (sceneData == null) {
            sceneData = SceneUtils.createDefaultScene()
        }
        sceneData?.let { scene ->
            scene.groupCardUIData = data
            scene.isDrag = isDrag
            callback(scene)
        } ?: run {
            GCPLog.i("SingleStackSceneLoader", "setSceneInitData currentSceneData is null")
        }
    }

    /**
     * 将childCardInfo绑定给UIData.
     */
    private fun bindChildCardData(
        scene: SceneData,
        data: List<GroupChildCardDataInfo>,
    ) {
        GCPLog.v("SingleStackSceneLoader", "setGroupCardUIDataCacheData,groupCardInfoList:${scene.groupCardUIData.childCards}")
        // Each child card takes the first data entry with the same cardIdentity; children with no
        // match keep their current data, and entries matching no child are ignored.
        scene.groupCardUIData.childCards.forEach { groupCardUIData ->
            data.find { it.cardIdentity == groupCardUIData.cardDataInfo?.cardIdentity }?.let {
                groupCardUIData.bindCardDataInfo(it)
            }
        }
    }

    companion object
}
