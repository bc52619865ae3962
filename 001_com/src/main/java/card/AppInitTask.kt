/*
 * Runs one of three jobs on target, chosen by kind, and casts target to the type that kind needs,
 * so a mismatched pair throws ClassCastException; any other kind does nothing. Kind 1 removes five
 * bookkeeping keys from the common preferences file. Kind 2 releases a list player and resets its
 * controller. Kind 3 is the application's asynchronous startup: in the main process it sets up
 * switch status once, guarded by isMainSwitchInit, notifies pending listeners, then registers the
 * main switch listener, package receiver, decision callback and preview callback. In every process
 * it then checks for the TeltaVel process and resumes the advice component.
 */
package card

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import com.heytap.mspsdk.log.MspLog
import com.oplus.providers.ProvidersUris
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.impl.ListPlayController
import com.oplus.ums.MainSwitchStatusListener
import com.garsatia.server.content.servicecore.utils.ObtainDomainSetting
import com.oplus.ums.UmsApplication
import com.oplus.ums.common.teltavel.TeltaVelComponent
import com.oplus.ums.common.aisetting.AiSettingComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceComponent
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.headset.HeadsetComponent
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.EnhanceSwitchObserver
import com.oplus.ums.common.switches.SwitchListeners
import com.oplus.ums.common.switches.SwitchStatusBase
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.common.switches.SwitchStatusHelper
import com.oplus.ums.common.utils.CommonUtils2
import com.oplus.ums.common.utils.ProcessUtils
import com.oplus.ums.common.utils.TraceUtils
import com.oplus.ums.content.intent.HostLifeObserver
import com.oplus.ums.content.switchs.SettingsPackageReceiver
import com.oplus.ums.common.logger.LogUtils2 as LogUtil
import com.garsatia.server.content.servicecore.utils.PreviewManager
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import app.pool.ErrorLog
import compat.ReceiverCompat
import pool.FlagLog

/**
 * 按 [kind] 选择并执行针对 [target] 的操作。
 */
class AppInitTask(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val context = target as Context
                // A failure while editing the preferences is logged under AppCrashManager, and the
                // task returns normally.
                try {
                    val sp = with(context.applicationContext) {
                        val str = "sp_common_file"
                        getSharedPreferences(str, 0)
                    }
                    val edit = with(sp) { edit() }
                    edit.remove("key_version_code")
                    edit.remove("key_version_name")
                    edit.remove("key_crash_count")
                    edit.remove("key_launch_count")
                    edit.remove("key_process_name")
                    // apply() updates memory at once and writes the file in the background, so the
                    // task does not block on disk.
                    edit.apply()
                } catch (e: Exception) {
                    MspLog.e("AppCrashManager", e)
                }
            }
            2 -> {
                val target = target as ListPlayController
                val player = target.player
                // runCatching keeps a failure in releasing the player from stopping the controller
                // reset below; the error's message is only logged.
                val result = runCatching {
                    val audioFocusManager = player.audioFocusManager
                    audioFocusManager?.release()
                    player.mediaIdCallback = null
                    player.playListener = null
                    player.exoPlayer.release()
                    Logger3.d("SimplePlayer", "SimplePlayer released")
                }
                if (result.exceptionOrNull() != null) {
                    ErrorLog.log("release error: ", result.exceptionOrNull()?.message, "SimplePlayer")
                }
                // The controller is reset whether or not the player released cleanly: index -1 and
                // null lists mean nothing is loaded, and the state listener reference is dropped.
                with(target) {
                    releaseMediaSession()
                    playState = PlayState.PLAY_STATE_UNKNOWN
                    currentIndex = -1
                    playList = null
                    backupPlayList = null
                    stateListener = null
                }
            }
            3 -> {
                val umsApplication = target as UmsApplication
                LogUtils2.d("UmsApplication", "onAsyncInit, isMainProcess = ${ProcessUtils.isMainProcess()}")
                TraceUtils.begin("ums:UmsApplication.onAsyncInit")
                // Only the main process sets up switches and registers listeners; other processes
                // go straight to the TeltaVel check.
                if (ProcessUtils.isMainProcess()) {
                    TraceUtils.begin("ums:UmsApplication.initSwitchStatus")
                    // the default sub-domain switches, seeded once, before the main switch's
                    // listener asks the cloud and Metis for the sub-domains
                    ObtainDomainSetting.insertDefaultSubDomain()
                    ComponentManager.getService(HeadsetComponent::class.java)?.release()
                    val instance = SwitchStatusFull.instance
                    // The flag is set only at the end of this block, so if a step throws, the
                    // whole setup runs again on the next kind-3 run; once the flag is set, later
                    // runs skip to the logging and done-listener steps.
                    if (!instance.isMainSwitchInit) {
                        val context = UmsEnv.getApplicationContext()
                        // The metadata lookup must return a Number here, or the cast fails.
                        instance.supportFluidSettingsMetaValue = (CommonUtils2.getMetaDataValue(
                            context, 0, instance.metaDataPackage, instance.metaDataName
                        ) as Number).toInt()
                        LogUtils2.d(
                            SwitchStatusFull.TAG,
                            "initMainSwitchStatus supportFluidSettingsMetaValue = ${instance.supportFluidSettingsMetaValue}"
                        )
                        // The instance is added before the loop below, so it also receives
                        // onSwitchChanged with the package result.
                        SwitchListeners.listeners.add(instance)
                        instance.xiaobuSwitch = SwitchStatusHelper.checkXiaobuSwitchStatus()
                        if (instance.isMainSwitchInit) {
                            instance.onStatusUpdate()
                        }
                        SwitchStatusHelper.checkHeadsetSwitchStatus()
                        LogUtils2.v("MetisManageXiaoBuHelper", "checkMetisManageXiaoBuStatus, start")
                        // 按 com.oplus.metis 的版本号判断是否由其管理
                        val isMetisManageXiaoBu = try {
                            UmsEnv.getApplicationContext().packageManager
                                .getPackageInfo("com.oplus.metis", 1).longVersionCode >= 13002202L
                        } catch (e: PackageManager.NameNotFoundException) {
                            LogUtils2.v("MetisManageXiaoBuHelper", "Package com.oplus.metis Not Found. ${e.message}")
                            false
                        }
                        // The value is stored before the loop, so each listener called below can
                        // read the same result from SwitchListeners.
                        SwitchListeners.metisManageXiaoBu = isMetisManageXiaoBu
                        FlagLog.log("isMetisManageXiaoBu = ", SwitchListeners.metisManageXiaoBu, "MetisManageXiaoBuHelper")
                        for (listener in SwitchListeners.listeners) {
                            listener.onSwitchChanged(isMetisManageXiaoBu)
                        }
                        LogUtils2.v(
                            "MetisManageXiaoBuHelper",
                            "checkMetisManageXiaoBuStatus, isMetisManageXiaoBu = ${SwitchListeners.metisManageXiaoBu}"
                        )
                        // The observer is registered only where the enhanced switch is shown (below OS version 30).
                        if (SwitchStatusBase.needShowEnhancedSwitch()) {
                            UmsEnv.getApplicationContext().contentResolver.registerContentObserver(
                                Uri.withAppendedPath(ProvidersUris.SecureSettingsUris.contentUri, instance.enhancedSwitchKey),
                                false,
                                EnhanceSwitchObserver(instance)
                            )
                        }
                        instance.isMainSwitchInit = true
                        LogUtils2.d(SwitchStatusFull.TAG, "initMainSwitchStatus isMainSwitchInit = true")
                    }
                    LogUtils2.i(
                        SwitchStatusFull.TAG,
                        "initMainSwitchStatus, mainSwitchStatus = ${instance.mainSwitchStatus}, " +
                            "xiaobuSwitch: ${instance.xiaobuSwitch}, enhancedSwitch: ${instance.isEnhancedSwitchEnabled()}"
                    )
                    // Each pending done listener runs once and the list is then cleared, so a
                    // listener added later waits for a later run.
                    val iterator = instance.doneListeners.iterator()
                    while (iterator.hasNext()) {
                        val switchStatusDoneListener = iterator.next()
                        switchStatusDoneListener.onDone()
                    }
                    instance.doneListeners.clear()
                    // This closes the initSwitchStatus trace section; each TraceUtils.begin in
                    // this block is paired with the next end, and the outer onAsyncInit section
                    // ends after the main-process block.
                    TraceUtils.end()
                    ComponentManager.getService(HeadsetComponent::class.java)?.disconnect()
                    TraceUtils.begin("ums:UmsApplication.registerMainSwitchListener")
                    LogUtils2.d("UmsApplication", "registerMainSwitchListener:mCloudMainSwitchStatusListener, mDecisionMainSwitchStatusListener")
                    ComponentManager.getService(HeadsetComponent::class.java)?.reset()
                    val instance2 = SwitchStatusFull.instance
                    val mainSwitchStatusListener = MainSwitchStatusListener()
                    instance2.switchListeners.add(mainSwitchStatusListener)
                    // The listener is called once with the current status right after
                    // registration, so it acts on the present state instead of waiting for a
                    // change.
                    mainSwitchStatusListener.onStatusChanged(instance2.mainSwitchStatus)
                    TraceUtils.end()
                    TraceUtils.begin("ums:SettingsPackageReceiver.registerSettingsPackageReceiver")
                    val intentFilter = IntentFilter()
                    intentFilter.addAction("android.intent.action.PACKAGE_ADDED")
                    intentFilter.addAction("android.intent.action.PACKAGE_REMOVED")
                    intentFilter.addAction("android.intent.action.PACKAGE_REPLACED")
                    intentFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED")
                    // Package broadcasts carry a package: data URI, and a filter with these
                    // actions but no scheme would not match them.
                    intentFilter.addDataScheme("package")
                    ReceiverCompat.registerReceiver(UmsEnv.getApplicationContext(), SettingsPackageReceiver(), intentFilter)
                    TraceUtils.end()
                    TraceUtils.begin("ums:SettingsPackageReceiver.registerStaticSdkCallback")
                    LogUtils2.log(10, "UmsApplication", "registerStaticSdkCallback")
                    val callBack = umsApplication.staticSdkCallback.value
                    val manager = ServiceDecisionManager.Companion.getInstance()
                    LogUtil.info("ServiceDecisionManager", "registerUpdateDataCallback")
                    // The contains check keeps repeated runs from registering the same callback
                    // twice.
                    if (!manager.updateDataCallbacks.value.contains(callBack)) {
                        manager.updateDataCallbacks.value.add(callBack)
                    }
                    TraceUtils.end()
                    HostLifeObserver().registerProcessObserver()
                    LogUtils2.d("UmsApplication", "registerPreviewCallback execute, previewCallback=${umsApplication.previewCallback}")
                    val preview = umsApplication.previewCallback
                    PreviewManager.getInstance().registerPreviewCallback(preview)
                    ComponentManager.getService(AiSettingComponent::class.java)?.commit()
                }
                TraceUtils.end()
                val processName = ProcessUtils.processName
                // Outside the ":teltavel" process, or when the name is unknown, TeltaVel is not
                // initialized.
                if (processName == null || !processName.endsWith(":teltavel", false)) {
                    LogUtils2.d("UmsApplication", "asyncInitTeltaVel do nothing!")
                } else {
                    ComponentManager.getService(TeltaVelComponent::class.java)?.initialize(umsApplication)
                }
                // This runs in every process, after the main-process work when there is any.
                ComponentManager.getService(BreenoAdviceComponent::class.java)?.resume()
            }
        }
    }
}
