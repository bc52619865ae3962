/*
 * Runs the plugin's one-time setup and teardown and builds group cards for the host. Either init
 * overload stores the host's creator and proxies, then doInit creates and starts a
 * CardLoadExecutor and a SceneManager, registers broadcast receivers and starts the helper
 * singletons. createGroupCard gives those shared objects to each new GroupCardWrapper, so init
 * must run first; otherwise the lateinit fields throw UninitializedPropertyAccessException.
 * destroy undoes doInit and clears the init flag, so a later init can run again.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import app.groupcard.broadcast.BroadcastReceiverUtil
import app.groupcard.broadcast.GuideDialogHelper

import com.oplus.groupcard.plugin.utils.GCPLog
import com.oplus.utrace.sdk.UTraceApp

import device.DeviceCheck

import executor.CardLoadExecutor

import focus.MultiFocusStack

import java.util.concurrent.atomic.AtomicBoolean

import lifecycle.PluginLifecycle

import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.plugininterface.PluginGroupCardCompatibleImpl
import garsatia.appplugin.groupcard.scene.SceneManager

import registry.SceneRegistry

/**
 * 卡片组件插件提供给接入方的能力类
 */
@Keep
object PluginGroupCardManager : PluginGroupCardCompatibleImpl() {

    private const val TAG = "PluginGroupCardManager"

    private lateinit var cardCreator: ICardCreator
    private lateinit var decisionProxy: IServiceDecisionProxy
    private lateinit var contentManagerProxy: IContentManagerProxy

    /**
     * Created fresh in each doInit and shut down in doDestroy, so every init cycle gets a new
     * executor.
     */
    private lateinit var cardExecutor: CardLoadExecutor

    // 场景管理类
    private lateinit var sceneManager: SceneManager

    // UTrace只初始化一次
    private val utraceInitialized = AtomicBoolean(false)

    // 分组插件仅初始化一次
    private val hasInitialized = AtomicBoolean(false)

    override fun init(
        context: Context, cardCreator: ICardCreator, decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy, extra: Map<String, Any?>?
    ) {
        // The flag is claimed before the fields are assigned, so a second caller returns at once
        // and leaves the first caller's proxies in place.
        if (!hasInitialized.compareAndSet(false, true)) {
            GCPLog.w(TAG, "has initialized, return.")
            return
        }
        this@PluginGroupCardManager.cardCreator = cardCreator
        this@PluginGroupCardManager.decisionProxy = decisionProxy
        this@PluginGroupCardManager.contentManagerProxy = contentManagerProxy

        // Missing values, or values that are not boxed Ints, fall back to the launcher entrance;
        // for example, a Long 5L for hostId gives null from as? Int and so Entrance.LAUNCHER.host.
        val hostId = extra?.get("hostId") as? Int
        val entranceType = extra?.get("entranceType") as? Int
        GCPLog.i(TAG, "init with extra, hostId: $hostId, entranceType: $entranceType")
        doInit(context, hostId ?: Entrance.LAUNCHER.host, entranceType ?: Entrance.LAUNCHER.entranceType)
    }

    override fun init(
        context: Context,
        cardCreator: ICardCreator,
        decisionProxy: IServiceDecisionProxy,
        contentManagerProxy: IContentManagerProxy
    ) {
        if (!hasInitialized.compareAndSet(false, true)) {
            GCPLog.w(TAG, "has initialized, return.")
            return
        }
        this@PluginGroupCardManager.cardCreator = cardCreator
        this@PluginGroupCardManager.decisionProxy = decisionProxy
        this@PluginGroupCardManager.contentManagerProxy = contentManagerProxy

        GCPLog.i(TAG, "init without extra")
        doInit(context, Entrance.LAUNCHER.host, Entrance.LAUNCHER.entranceType)
    }

    private fun doDestroy(context: Context) {
        cardExecutor.shutdown()
        sceneManager.destroy()
        val pluginContext = CardGroupReflectUtils.getPluginContext()
        // Uses the same plugin-or-host context choice as registration, so the receivers are
        // unregistered from the context they were registered with.
        BroadcastReceiverUtil.unregisterReceivers(pluginContext ?: context)
        BroadcastReceiverUtil.unregisterPreloadServicesReceiver(CardGroupSdk.appContext)
        SceneRegistry.release()
        PluginLifecycle.onDestroy(context)
        // 清空补焦管理类
        MultiFocusStack.clear()
        GCPLog.i(TAG, "doDestroy")
    }

    private fun doInit(context: Context, hostId: Int, entranceType: Int) {
        initUTrace(context)
        // The executor is started before sceneManager.init is called, so it is already running
        // during scene setup.
        cardExecutor = CardLoadExecutor()
        sceneManager = SceneManager()
        cardExecutor.start()
        sceneManager.init(
            context,
            decisionProxy,
            contentManagerProxy,
            hostId,
            entranceType
        )

        // The plugin context is used when reflection finds one; otherwise the host context is
        // used.
        val pluginContext = CardGroupReflectUtils.getPluginContext()
        BroadcastReceiverUtil.registerReceivers(pluginContext ?: context)
        BroadcastReceiverUtil.registerPreloadServicesReceiver(CardGroupSdk.appContext)
        SceneRegistry.init(CardGroupReflectUtils.getPluginContext() ?: context)
        GuideDialogHelper.initialize(context)
        PluginLifecycle.onInit(context)
        GCPLog.registerDebugContentObserver(context)
        GCPLog.w(TAG, "doInit done")
    }

    private fun initUTrace(context: Context) {
        if (!utraceInitialized.getAndSet(true)) {
            UTraceApp.init(context, "GroupCardPlugin")
            UTraceApp.setFlag(1, if (DeviceCheck.isEnabled()) 1 else 0)
        }
    }

    /**
     * 创建分组卡片
     * @param context 上下文
     * @param groupCardInfo 分组相关信息
     * @param callbackBundle 回调接口bundle
     */
    override fun createGroupCard(
        context: Context, groupCardInfo: GroupCardInfo,
        callbackBundle: Bundle?
    ): IGroupCard {
        // Repeats the UTrace setup; after the first call the flag makes this a no-op.
        initUTrace(context)
        GuideDialogHelper.prepare(context)

        val groupCard = GroupCardWrapper(
            cardCreator, decisionProxy, contentManagerProxy,
            sceneManager, cardExecutor
        )
        groupCard.bindGroupCardInfo(context, groupCardInfo, callbackBundle)
        GCPLog.i(TAG, "createGroupCard")
        return groupCard
    }

    /**
     * 销毁插件，释放资源
     */
    override fun destroy(context: Context) {
        // Only a change from true to false proceeds, so a destroy before init, or a repeated
        // destroy, just logs a warning.
        if (!hasInitialized.compareAndSet(true, false)) {
            GCPLog.w(TAG, "has destroyed, return.")
            return
        }
        doDestroy(context)
        GCPLog.i(TAG, "destroy")
    }
}
