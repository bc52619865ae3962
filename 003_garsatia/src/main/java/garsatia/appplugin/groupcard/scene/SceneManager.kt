/*
 * Routes group-card scenes to one of two loaders, a multi-stack or a single-stack one, picked by
 * SceneSupportHelper.checkSceneSupport for the current entrance type. init must run first: it sets
 * the lateinit context and the content proxy, builds the matching loader, and starts
 * SceneDecisionManager. SceneDecisionManager feeds scene batches back through sceneListener.
 * register then wires a card, its IxroLinManager and its SceneView into whichever loaders exist.
 * When scene support flips, a loader of the other kind is built next to the old one. The old
 * loader is torn down only once the new one reports a successful load, with
 * supportSceneAbilityChanged marking that handover.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.SceneUtils
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.scene.MultiStackSceneLoader
import app.groupcard.scene.SingleStackSceneLoader
import app.searchbar.DisplayStateProvider
import app.searchbar.SceneState
import ixrolin.IxroLinManager
import ixrolin.GroupCardUIData
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import user.UserStateHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listens to SceneSupportHelper for support changes and to ScenePermissionManager for readiness.
 * Every public method reaches context, so calling any of them before init throws
 * UninitializedPropertyAccessException.
 */
class SceneManager : SceneReadyListener, SceneVisibilityListener {
    private val sceneDecisionManager by lazy { SceneDecisionManager() }
    private val cardManager by lazy { ScenePermissionManager() }
    private val displayStateProvider by lazy { DisplayStateProvider() }
    /**
     * Stays NOT_DISPLAYED until onSceneReady first runs; each new loader receives the value
     * current at its setup call.
     */
    @Volatile
    private var displayState = GroupCardDisplayState.NOT_DISPLAYED
    /**
     * Usually only one loader is non-null, but during a support flip both exist until
     * onSceneStateChanged drops the old one.
     */
    @Volatile
    private var multiStackLoader: MultiStackSceneLoader? = null
    @Volatile
    private var singleStackLoader: SingleStackSceneLoader? = null
    private lateinit var context: Context
    private var contentManagerProxy: IContentManagerProxy? = null
    private var ixroLinManager: IxroLinManager? = null
    private var sceneCallback: SceneView? = null
    private var groupCard: IGroupCard? = null
    private var contentNameManager: SceneNameManager? = null
    /**
     * Set by init and cleared by destroy; here it is only read in log messages.
     */
    private var hasInit = false
    /**
     * Mode chosen by the last initSceneLoader run, compared in onVisibilityChanged;
     * isSupportMultiScene() instead re-queries the helper on each call.
     */
    @Volatile private var isSupportMultiScene = true
    /**
     * Handed to SceneDecisionManager in init; each batch is routed by the flag it carries, not by
     * which loader currently exists.
     */
    private var sceneListener = object : SceneBatchListener {
        override fun onBatchUpdate(isSupportMulti: Boolean, sceneList: List<SceneData>) {
            // All loading happens on the scene thread, so batches from any caller thread are
            // applied in posting order.
            ThreadDispatcher.postScene {
            GCPLog.info(TAG, "hasInit=$hasInit,onGetSceneList isSupportMulti=$isSupportMulti.sceneList=$sceneList")
            if (isSupportMulti) {
                loadMultiScene(sceneList.toMutableList())
                // 未解锁、需要监听解锁（多实例时）
                val isUserUnlocked = UserStateHelper.isUserUnlocked()
                GCPLog.info(TAG, "onGetSceneList, isUserUnlocked = $isUserUnlocked")
                if (!isUserUnlocked) {
                    UserStateHelper.runWhenUnlocked {
                        GCPLog.info(TAG, "user unlocked changed to true, restart to load scene")
                        // Force-loading the default service before restarting makes the reload
                        // after unlock fetch it again instead of reusing a pre-unlock result.
                        multiStackLoader?.setDefaultServiceForceLoad()
                        multiStackLoader?.reStartLoadScene()
                    }
                }
            } else {
                loadSingleScene(sceneList.toMutableList())
            }
            }
        }

    }
    /**
     * True from a support flip until the new loader's first matching STATE_LOAD_SUCCESS, which
     * then clears the old loader.
     */
    @Volatile
    private var supportSceneAbilityChanged = AtomicBoolean(false)
    /**
     * -1 until init runs; an entranceType of -1 is treated as invalid, and no loader is built for
     * it.
     */
    private var hostId = -1
    private var entranceType = -1

    /**
     * Replaces the loader field of the chosen kind but never clears the other one, so on a flip
     * the previous loader keeps running.
     */
    private fun initSceneLoader(hostId: Int, entranceType: Int) {
        if (entranceType != -1) {
            isSupportMultiScene = SceneSupportHelper.checkSceneSupport(context, entranceType)
            if (isSupportMultiScene) {
                multiStackLoader = MultiStackSceneLoader()
                multiStackLoader?.setup(context, hostId, entranceType, displayState)
                // 执行changed，才去registerListener
                if (supportSceneAbilityChanged.get()) {
                    contentNameManager?.apply {
                        multiStackLoader?.setSceneNameManager(this)
                    }
                    // Local copies let the null check smart-cast the mutable fields.
                    val groupCard = groupCard
                    val ixroLinManager = ixroLinManager
                    val sceneCallback = sceneCallback
                    if (groupCard != null && ixroLinManager != null && sceneCallback != null) {
                        multiStackLoader?.registerListener(groupCard, ixroLinManager, sceneCallback)
                    }
                }

                GCPLog.info(TAG, "initSceneLoader.hasInit=$hasInit loader is multiStackSceneLoader.permissionState=$displayState")
            } else {
                singleStackLoader = SingleStackSceneLoader()
                singleStackLoader?.setup(context, hostId, entranceType, displayState)
                val groupCard = groupCard
                val ixroLinManager = ixroLinManager
                val sceneCallback = sceneCallback
                if (supportSceneAbilityChanged.get() && groupCard != null && ixroLinManager != null && sceneCallback != null) {
                    singleStackLoader?.registerListener(groupCard, ixroLinManager, sceneCallback)
                }

                GCPLog.info(TAG, "initSceneLoader.hasInit=$hasInit loader is singleStackSceneLoader.permissionState=$displayState")
            }
        } else {
            // With no loader built, every loader call in this class becomes a no-op.
            isSupportMultiScene = false
            GCPLog.error(TAG, "initSceneLoader entranceType is invalid.isSupportMultiScene=$isSupportMultiScene")
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // 自身支持变化才需要进行重新分发逻辑
        if (isSupportMultiScene != visible) {
            supportSceneAbilityChanged.set(true)
            initSceneLoader(hostId, entranceType)
        }
        GCPLog.info(TAG, "onSupportSceneChanged isSupportMultiScene=$visible supportSceneAbilityChanged=$supportSceneAbilityChanged")
    }

    /**
     * Re-reads the display state and pushes it to both loaders, since either may exist during a
     * handover.
     */
    override fun onSceneReady() {
        displayState = displayStateProvider.getDisplayState(context)
        GCPLog.info(TAG, "onPermissionChanged expectDisplayState=$displayState")
        multiStackLoader?.onPermissionChanged(displayState)
        singleStackLoader?.onPermissionChanged(displayState)
    }

    /**
     * Picks the loader from the live support check, which can differ from the stored mode right
     * after a flip.
     */
    fun reloadScene() {
        if (isSupportMultiScene()) {
            multiStackLoader?.refreshSceneAfterDrag()
        } else {
            singleStackLoader?.refreshSceneAfterDrag()
        }
    }

    /**
     * Ignored while multi-scene is unsupported, so a stale list cannot reach a multi-stack loader
     * left over from a flip.
     */
    fun refreshMultiScene(sceneList: MutableList<SceneData>) {
        if (SceneSupportHelper.checkSceneSupport(context, entranceType)) {
            multiStackLoader?.onSceneListChanged(sceneList)
        }
    }

    /**
     * The IxroLinManager is built only while contentManagerProxy is set, i.e. after init and
     * before destroy; otherwise only the card and callback are stored for a later flip.
     */
    fun register(groupCard: IGroupCard, groupCardInfo: GroupCardInfo, callback: SceneView, listener: SceneVisibilityListener) {
        val cardFilter = groupCardInfo.filter
        SceneSupportHelper.addSceneSupportListener(this)
        SceneSupportHelper.addSceneSupportListener(listener)
        GCPLog.info(TAG, "register.hasInit=$hasInit hostId=$hostId entranceType=$entranceType")
        this.groupCard = groupCard
        callback.also { this.sceneCallback = it }
        contentManagerProxy?.let {
            val ixroLinManager = IxroLinManager.getOrCreate(it, cardFilter, groupCardInfo.cardViewInfo)
            multiStackLoader?.registerListener(groupCard, ixroLinManager, callback)
            singleStackLoader?.registerListener(groupCard, ixroLinManager, callback)
            this.ixroLinManager = ixroLinManager
            // The name manager goes only to the multi-stack loader; the single-stack loader never
            // receives one.
            contentNameManager?.apply {
                multiStackLoader?.setSceneNameManager(this)
            }
        }
        // The card is keyed by its hashCode, so unregister must be given the same instance.
        cardManager.register(context, this, groupCard.hashCode())
        sceneDecisionManager.registerGroupCard(groupCard, entranceType)
    }

    /**
     * Undoes register in reverse; it does not clear the stored groupCard, callback or
     * IxroLinManager.
     */
    fun unregister(groupCard: IGroupCard, listener: SceneVisibilityListener) {
        SceneSupportHelper.removeSceneSupportListener(listener)
        SceneSupportHelper.removeSceneSupportListener(this)
        cardManager.unregister(context, groupCard.hashCode())
        sceneDecisionManager.unregisterGroupCard(groupCard)
        multiStackLoader?.unregisterListener(groupCard)
        singleStackLoader?.unregisterListener(groupCard)
        GCPLog.info(TAG, "unregister.hasInit=$hasInit")
    }

    /**
     * Only the single-stack path accepts per-child data; in multi-scene mode the request and its
     * callback are dropped.
     */
    fun queryScenes(data: List<GroupChildCardDataInfo>, needReordered: Boolean, callback: (SceneData) -> Unit) {
        if (!SceneSupportHelper.checkSceneSupport(context, entranceType)) {
            singleStackLoader?.setChildCardDataInfo(data, needReordered, callback)
        }
    }

    fun queryScenesByData(data: GroupCardUIData, needReordered: Boolean, callback: (SceneData) -> Unit) {
        if (!SceneSupportHelper.checkSceneSupport(context, entranceType)) {
            singleStackLoader?.setSceneInitData(data, needReordered, callback)
        }
    }

    fun setSceneNameManager(nameManager: SceneNameManager) {
        contentNameManager = nameManager
        multiStackLoader?.setSceneNameManager(nameManager)
    }

    /**
     * Loaders are reset and dropped, and DefaultServiceHelper.cachedServices is cleared globally;
     * listener removal is left to unregister. After this, register builds no IxroLinManager until
     * init runs again.
     */
    fun destroy() {
        singleStackLoader?.reset()
        singleStackLoader = null
        multiStackLoader?.reset()
        multiStackLoader = null
        sceneDecisionManager.release()
        contentManagerProxy = null
        hasInit = false
        DefaultServiceHelper.cachedServices.clear()
        GCPLog.info(TAG, "destroy")
    }

    fun isSupportMultiScene(): Boolean {
        return SceneSupportHelper.checkSceneSupport(context, entranceType)
    }

    fun init(
        ctx: Context,
        serviceDecisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy,
        hostId: Int,
        entranceType: Int
    ) {
        GCPLog.info(TAG, "init start hostId=$hostId entranceType=$entranceType")
        // 变量初始化
        this.context = CardGroupReflectUtils.getPluginContext() ?: ctx
        this.contentManagerProxy = contentManagerProxy
        this.hostId = hostId
        this.entranceType = entranceType
        SceneUtils.setHostId(entranceType)
        SceneSupportHelper.init(this.context, entranceType)
        // 初始化SceneLoader
        initSceneLoader(hostId, entranceType)
        sceneDecisionManager.init(this.context, serviceDecisionProxy, sceneListener)
        hasInit = true
        GCPLog.info(TAG, "init end")
    }

    /**
     * The loader gets its own copy, so later edits to the caller's list do not reach it.
     */
    fun loadMultiScene(sceneList: MutableList<SceneData>) {
        GCPLog.info(TAG, "loadMultiScene size=${sceneList.size}")
        multiStackLoader?.apply {
            loadScenes(sceneList.toMutableList())
        }
    }

    fun loadSingleScene(sceneList: MutableList<SceneData>) {
        GCPLog.info(TAG, "loadSingleScene size=${sceneList.size}")
        singleStackLoader?.apply {
            loadScenes(sceneList.toMutableList())
        }
    }

    fun onShow() {
        GCPLog.debug(TAG, "onShow hasInit=$hasInit")
        multiStackLoader?.onSceneShown()
        sceneDecisionManager.notifyDecisionChanged()
    }

    fun onHide() {
        GCPLog.debug(TAG, "onHide hasInit=$hasInit")
        multiStackLoader?.resetSceneShow()
    }

    /**
     * Only the multi-stack loader is told which scenes finished before the timeout; a null list is
     * passed through as is.
     */
    fun onSceneLoadTimeout(loadSuccessSceneList: List<String>?) {
        GCPLog.debug(TAG, "onSceneLoadTimeout, loadSuccessSceneList=$loadSuccessSceneList")
        multiStackLoader?.onScenesDisplayed(loadSuccessSceneList)
    }

    /**
     * Scenes with id -1000L are dispatched only to the single-stack loader, and all other ids only
     * to the multi-stack loader, depending on the live support check.
     */
    fun onSceneStateChanged(sceneData: SceneData, state: SceneState) {
        val temSupportMultiScene = SceneSupportHelper.checkSceneSupport(context, entranceType)
        GCPLog.info(
            TAG,
            "onSceneStateChanged isSupportMultiScene=$temSupportMultiScene supportSceneAbilityChanged=${supportSceneAbilityChanged.get()} state=$state sceneData=$sceneData"
        )
        if (temSupportMultiScene) {
            if (sceneData.sceneId != -1000L) {
                multiStackLoader?.dispatchSceneState(sceneData, state)
            }
        } else {
            if (sceneData.sceneId == -1000L) {
                singleStackLoader?.dispatchSceneState(sceneData, state)
            }
        }
        // 当Supporte发生了变化，需要对上一个stack的Loader进行destroy消除
        if (supportSceneAbilityChanged.get() && state == SceneState.STATE_LOAD_SUCCESS) {
            if (temSupportMultiScene && sceneData.sceneId != -1000L) {
                GCPLog.info(TAG, "onSceneStateChanged singleStack removeAllScene state=$state sceneData=$sceneData")
                singleStackLoader?.removeAllScene()
                singleStackLoader?.reset()
                singleStackLoader = null
                supportSceneAbilityChanged.set(false)
            } else if (!temSupportMultiScene && sceneData.sceneId == -1000L) {
                GCPLog.info(TAG, "onSceneStateChanged multiStack removeAllScene state=$state sceneData=$sceneData")
                multiStackLoader?.removeAllScene()
                multiStackLoader?.reset()
                multiStackLoader = null
                supportSceneAbilityChanged.set(false)
            }
        }
    }

    companion object {
        private const val TAG = "SceneManager"
    }
}
