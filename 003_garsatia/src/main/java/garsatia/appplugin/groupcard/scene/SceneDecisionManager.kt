/*
 * Collects route-selection results from the decision service and pushes them, as a list of
 * SceneData, to one SceneBatchListener while at least one group card is registered. Registration,
 * unregistration and re-registration run on the decision thread through ThreadDispatcher, and
 * groupCardSet drives them. The first card sets up support listeners and service callbacks, and
 * the last card tears them down. Service callbacks reach the two inner observers, which convert
 * the data, store it in currentSceneList and notify. If no data has arrived, delayRunnable on the
 * IO dispatcher sends an empty list after 3 seconds, and SceneSupportHelper's flags and change
 * notifications decide which callback is registered.
 */
package garsatia.appplugin.groupcard.scene

import android.content.Context
import android.os.SystemClock
import androidx.annotation.Keep
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.decision.DecisionObserver
import garsatia.decision.IServiceDecision
import garsatia.decision.PantaSceneInfo
import garsatia.decision.PantaSceneListObserver
import garsatia.decision.ServiceInfo
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.SceneUtils
import app.groupcard.broadcast.ThreadDispatcher

/**
 * 汇总选路结果，并分发给所有已注册的卡片。
 * 注册和注销都投递到决策线程中执行。
 */
class SceneDecisionManager : SceneVisibilityListener, StackStateListener {

    companion object {
        private const val TAG = "SceneDecisionManager"
        /**
         * DEFAULT_TIME is the 3000 ms wait before the empty-list fallback. NO_DATA_TIME is 4 * 60
         * * 60 * 1000 = 14,400,000 ms, the gap checkStaleData allows since lastNotifyTime.
         */
        private const val DEFAULT_TIME = 3000L

        // 超过 4 小时没有数据
        private const val NO_DATA_TIME = 4 * 60 * 60 * 1000L
    }

    /**
     * Set by init; while it is null, convertSceneInfoList keeps the incoming services and
     * checkSceneSupport receives null.
     */
    private var context: Context? = null

    /**
     * 选路结果变化监听
     */
    private var decisionChangedListener: SceneBatchListener? = null

    /**
     * 选路管家回调接口
     */
    private val decisionObserver = GroupCardDecisionObserver()

    /**
     * 场景列表回调接口, 仅在场景化开关打开时创建
     */
    private var sceneObserver: GroupCardSceneListObserver? =
        if (FeatureSwitch.isSceneFeatureEnabled()) GroupCardSceneListObserver() else null

    /**
     * Taken from the proxy in init and cleared by release; every service call uses a safe call, so
     * after release, registering and unregistering do nothing.
     */
    private var serviceDecision: IServiceDecision? = null

    /**
     * 当前场景列表, 如果为null，说明没有数据, 需要过一段时间再通知修改
     */
    @Volatile
    private var currentSceneList: List<SceneData>? = null

    /**
     * 是否已注册, 注册后收到onVisibilityChanged、onStackChanged回调时需要重新注册
     */
    @Volatile
    private var registered = false

    /**
     * 上一次通知时间
     */
    @Volatile
    private var lastNotifyTime: Long = 0

    /**
     * 延迟执行
     */
    private val delayRunnable = Runnable { runDelayedNotify() }

    /**
     * 进入的入口类型
     */
    private var entranceType = -1

    /**
     * 当前已注册的卡片
     */
    @Volatile
    private var groupCardSet = hashSetOf<Int>()

    /**
     * 判断是否支持多场景
     */
    fun isSupportMultiScene(): Boolean {
        // Delegates to SceneSupportHelper with the entrance type from the latest
        // registerGroupCard; before any registration it is -1, for which checkSceneSupport returns
        // true. After the first valid check the cached flag is returned whatever entranceType is
        // passed.
        return SceneSupportHelper.checkSceneSupport(context, entranceType)
    }

    /**
     * 延迟通知
     * 没有数据时使用空列表更新后再通知
     */
    private fun runDelayedNotify() {
        GCPLog.w(
            TAG,
            "run delayRunnable isSupportMultiScene=${isSupportMultiScene()}"
        )
        // Fallback body of delayRunnable: if no callback has stored a list, an empty one is
        // stored, so the notify below delivers it instead of posting another delay. E.g. register
        // at t=0 with no callback by t=3000 ms, and the cards receive an empty batch.
        val sceneList = currentSceneList
        val data = sceneList ?: emptyList()
        // This also cancels any other pending delayRunnable.
        updateSceneList(data)
        notifyDecisionChanged()
    }

    /**
     * 初始化
     */
    fun init(
        context: Context,
        serviceDecisionProxy: IServiceDecisionProxy,
        decisionChangedListener: SceneBatchListener
    ) {
        // serviceDecision must be set before registerGroupCard's posted work reaches
        // changeRegister; otherwise the safe calls register nothing.
        this.context = context
        this.serviceDecision = serviceDecisionProxy.serviceDecision
        this.decisionChangedListener = decisionChangedListener
    }

    /**
     * 释放监听和选路服务
     */
    fun release() {
        // Service callbacks stay registered and groupCardSet is kept; later notifications just
        // find no listener.
        decisionChangedListener = null
        serviceDecision = null
    }

    /**
     * Watchdog run by the caller. A lastNotifyTime of 0 means nothing was ever delivered, so the
     * check is skipped. Example: last delivery at elapsed 1,000,000 ms and now 15,500,000 ms gives
     * a gap of 14,500,000 > 14,400,000, so a re-registration is posted.
     */
    fun checkStaleData() {
        // 异常判断, 超时没收到回调, 重新注册, 判断是否能解决
        if (lastNotifyTime != 0L && SystemClock.elapsedRealtime() - lastNotifyTime > NO_DATA_TIME) {
            // 重新注册
            ThreadDispatcher.postDecision {
                // Checked on the decision thread, where groupCardSet changes, so no re-register
                // happens once every card has left.
                if (!groupCardSet.isNullOrEmpty()) {
                    GCPLog.i(TAG, "No data more than half a day, re-register.")
                    changeRegister()
                }
            }
        }
    }

    /**
     * entranceType is recorded at once on the calling thread; the set bookkeeping happens later on
     * the decision thread.
     */
    fun registerGroupCard(groupCard: IGroupCard, entranceType: Int) {
        this.entranceType = entranceType
        ThreadDispatcher.postDecision {
            GCPLog.i(
                TAG,
                "register groupCard=${groupCard.hashCode()} groupCardSet=$groupCardSet"
            )
            // 首次注册，添加监听器
            if (groupCardSet.size == 0) {
                // First card: listeners are added with notify=false, so adding them does not
                // itself call changeRegister. registered is set before scheduleRegister so later
                // support changes re-register.
                if (FeatureSwitch.isSceneFeatureEnabled()) {
                    SceneSupportHelper.addSceneSupportListener(this, false)
                }
                if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
                    SceneSupportHelper.addMultiInstanceSupportListener(this, false)
                }
                // 注册回调
                registered = true
                scheduleRegister()
            } else {
                // 主动通知
                notifyDecisionChanged()
            }
            // The set holds hash codes, so registering the same card again counts once. Any card
            // after the first, a repeat included, gets the current list pushed at once by the else
            // branch, or a delayed push if no list exists yet.
            groupCardSet.add(groupCard.hashCode())
        }
    }

    /**
     * 在决策线程中取消注册
     */
    fun unregisterGroupCard(groupCard: IGroupCard) {
        // Removing an unknown card leaves the set unchanged. Only an empty set drops the service
        // callbacks and support listeners and clears registered. currentSceneList is kept, so a
        // later first registration can deliver the old list after the 3-second delay.
        ThreadDispatcher.postDecision {
            GCPLog.i(
                TAG,
                "unregister groupCard=${groupCard.hashCode()} groupCardSet=$groupCardSet"
            )
            groupCardSet.remove(groupCard.hashCode())
            if (groupCardSet.size == 0) {
                // 释放所有回调
                unregisterAllCallbacks()

                // 解除监听注册
                if (FeatureSwitch.isSceneFeatureEnabled()) {
                    SceneSupportHelper.removeSceneSupportListener(this)
                }
                if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
                    SceneSupportHelper.removeMultiInstanceSupportListener(this)
                }
                registered = false
            }
        }
    }

    /**
     * Called by SceneSupportHelper when scene support flips; ignored before the first card
     * registers and after the last one leaves.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (registered) {
            ThreadDispatcher.postDecision {
                changeRegister()
            }
        }
    }

    /**
     * Same for multi-instance changes; the boolean is unused because changeRegister reads both
     * flags from SceneSupportHelper.
     */
    override fun onStackChanged(visible: Boolean) {
        if (registered) {
            ThreadDispatcher.postDecision {
                // 重新注册回调
                changeRegister()
            }
        }
    }

    /**
     * 注册场景变化时的回调
     */
    fun changeRegister() {
        // The two support flags pick one of four paths: both flags give
        // registerMultiInstanceScene, scene only gives the scene list callback, multi-instance
        // only gives the multi-instance decision callback, and neither gives the plain decision
        // callback. Everything is unregistered first, so after a flag switch only the newly chosen
        // path stays active.
        GCPLog.i(
            TAG,
            "changeRegister.isSupportMultiScene=${isSupportMultiScene()},isSupportMultiInstance=${SceneSupportHelper.hasMultiInstanceSupport()}"
        )

        // 解除所有注册
        unregisterAllCallbacks()

        // 支持场景化时注册场景回调
        if (isSupportMultiScene()) {
            // 多实例注册
            if (SceneSupportHelper.hasMultiInstanceSupport()) {
                // 多实例场景化
                registerMultiInstanceScene()
            } else {
                // sceneObserver is null when the scene feature switch is off, and then nothing is
                // registered here.
                sceneObserver?.let { observer ->
                    serviceDecision?.registerDecisionSceneListCallback(
                        observer = observer
                    )
                }
            }
        } else {
            // 多实例注册
            if (SceneSupportHelper.hasMultiInstanceSupport()) {
                // Both decision paths share decisionObserver, which wraps the flat service list
                // into a single default scene.
                serviceDecision?.registerMultiInstanceDecisionListCallBack(
                    decisionObserver
                )
            } else {
                // 单实例注册
                serviceDecision?.registerDecisionListCallback(decisionObserver)
            }
        }
    }

    /**
     * 注册多实例场景回调
     */
    private fun registerMultiInstanceScene() {
        // Even when multi-instance support is reported, nothing is registered unless the
        // multi-instance switch is on.
        if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
            GCPLog.i(
                TAG,
                "registerMultiInstanceDecisionScene sceneDecisionObserver=$sceneObserver"
            )
            sceneObserver?.let { observer ->
                serviceDecision?.registerSceneMultiInstanceCallback(
                    observer = observer
                )
            }
        }
    }

    /**
     * Each of the four steps has its own runCatching, so an exception in one is logged and the
     * rest still run. With no serviceDecision the method does nothing.
     */
    private fun unregisterAllCallbacks() {
        // 解除场景化监听注册
        serviceDecision?.let {
            // 取消注册选路回调
            runCatching {
                // With bulk unregister supported, all decision list callbacks are removed;
                // otherwise only decisionObserver is.
                if (FeatureSwitch.isUnregisterAllSupported()) {
                    it.unregisterAllDecisionListCallback()
                } else {
                    it.unregisterDecisionListCallback(decisionObserver)
                }
            }.onFailure {
                GCPLog.e(
                    TAG,
                    "unregister decision list callback error: ${it.message}"
                )
            }

            // 取消注册场景回调
            runCatching {
                if (FeatureSwitch.isSceneFeatureEnabled()) {
                    it.unregisterAllSceneListCallback()
                }
            }.onFailure {
                GCPLog.e(
                    TAG,
                    "unregister scene list callback error: ${it.message}"
                )
            }

            // 取消注册多实例回调
            runCatching {
                // Bulk removal comes first; the per-observer fallback also needs the
                // multi-instance switch.
                if (FeatureSwitch.isUnregisterAllSupported()) {
                    it.unregisterAllMultiInstanceListCallback()
                } else if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
                    it.unregisterMultiInstanceListCallback(decisionObserver)
                }
            }.onFailure {
                GCPLog.e(
                    TAG,
                    "unregister multiInstance list callback error: ${it.message}"
                )
            }

            // 取消注册场景多实例回调
            runCatching {
                if (FeatureSwitch.isMultiInstanceFeatureEnabled()) {
                    it.unregisterAllSceneMultiInstanceCallback()
                }
            }.onFailure {
                GCPLog.e(
                    TAG,
                    "unregister scene multiInstance callback error: ${it.message}"
                )
            }
        }
    }

    /**
     * This is the only place currentSceneList is written. Cancelling delayRunnable means data
     * arriving within the 3 seconds suppresses the empty-list fallback, and the caller's notify
     * sends the real list.
     */
    private fun updateSceneList(sceneList: List<SceneData>) {
        GCPLog.d(
            TAG,
            "updateSceneList size=${sceneList.size}"
        )
        currentSceneList = sceneList
        ThreadDispatcher.cancelIo(delayRunnable)
    }

    /**
     * With a null context, before init, the incoming list is used unchanged; otherwise
     * DefaultServiceHelper may replace default services.
     */
    private fun convertSceneInfoList(sceneInfoList: List<PantaSceneInfo>): List<SceneData> {
        // 替换默认服务，结果为空时使用原列表
        val sceneList = context?.let {
            DefaultServiceHelper.replaceDefaultServices(
                it, sceneInfoList
            )
        } ?: sceneInfoList

        // 将选路结果转换为场景数据
        return sceneList.map { sceneInfo ->
            SceneData(
                sceneInfo.sceneID,
                sceneInfo.sceneID
            ).apply {
                // Every converted scene gets priority 300. sceneID fills both constructor
                // arguments, and the same services fill sourceServiceList and originalServiceList.
                this.priority = 300 // 默认优先级
                this.shouldFocus = sceneInfo.shouldFocus
                this.sourceServiceList.addAll(sceneInfo.serviceList)
                this.originalServiceList.addAll(sceneInfo.serviceList)
                this.score = sceneInfo.score

                // 使用新数据
                if (FeatureSwitch.isExtendedSceneInfoSupported()) {
                    // Extended fields are copied only when the switch allows; otherwise they keep
                    // SceneData's defaults.
                    this.focusTime = sceneInfo.focusTime
                    this.expectSceneCnt = sceneInfo.expectSceneCnt
                    this.isHome = sceneInfo.homeFlag
                    this.sceneLevel = sceneInfo.sceneLevel
                    this.fenbeNix = sceneInfo.combinationStrategy
                    this.forceGuaranteed = sceneInfo.forceGuaranteed
                }
            }
        }
    }

    /**
     * Decision-list callbacks carry no scenes, so every service goes into one default scene and
     * listeners get the same List<SceneData> shape. An empty service list still yields one scene.
     */
    private fun buildServiceSceneList(serviceList: List<ServiceInfo>): List<SceneData> {
        // 将服务列表放入默认场景
        return ArrayList<SceneData>().apply {
            val scene = SceneUtils.createDefaultScene()
            scene.sourceServiceList.addAll(serviceList)
            this.add(scene)
        }
    }

    /**
     * Runs only for the first card. The delayed run is posted even if a list is cached, and a
     * callback arriving first cancels it.
     */
    private fun scheduleRegister() {
        // 注册回调
        changeRegister()

        // 延迟执行, 没有数据回来时再通知
        ThreadDispatcher.postIoDelayed(delayRunnable, DEFAULT_TIME)
    }

    /**
     * With a null list nothing is sent and a 3-second fallback is posted, which delivers an empty
     * list if nothing arrives. With a list, lastNotifyTime is stamped for checkStaleData and the
     * list goes out with the current scene-support flag.
     */
    fun notifyDecisionChanged() {
        // 首次进入没有数据时，过3秒通知
        if (currentSceneList == null) {
            ThreadDispatcher.postIoDelayed(delayRunnable, DEFAULT_TIME)
        } else {
            // 记录更新时间
            lastNotifyTime = SystemClock.elapsedRealtime()
            // This class never resets the field to null once set, so a non-null value seen above
            // is still non-null here.
            currentSceneList?.let {
                decisionChangedListener?.onBatchUpdate(isSupportMultiScene(), it)
            }
        }
        GCPLog.i(TAG, "notifyDecisionChanged currentSceneList=$currentSceneList")
    }

    /**
     * 选路管家回调接口
     */
    @Keep
    private inner class GroupCardDecisionObserver : DecisionObserver {
        /**
         * Flat route-list callback: stored as one default scene and pushed to the batch listener.
         */
        override fun onListChanged(newList: MutableList<ServiceInfo>) {
            // convert to scene data
            updateSceneList(buildServiceSceneList(newList))
            notifyDecisionChanged()
        }
    }

    /**
     * Scene-list callback: each PantaSceneInfo becomes a SceneData, and storing the list cancels
     * the pending fallback.
     */
    @Keep
    private inner class GroupCardSceneListObserver : PantaSceneListObserver {
        override fun onSceneListChanged(sceneInfoList: MutableList<PantaSceneInfo>) {
            // 将选路结果转换为场景数据
            updateSceneList(convertSceneInfoList(sceneInfoList))
            notifyDecisionChanged()
        }
    }
}
