/*
 * Runs one of four deferred jobs on an untyped target, chosen by type: type 0 moves a
 * ListPlayController to the next playlist item, type 1 does the application's delayed start-up,
 * type 2 loads AI settings from local data when supported, and any other type runs a
 * BindClientHelper's delayed action. Type 1 is the long path: only in the main process it sets up
 * group card state and a date receiver, schedules auto exit, refreshes storage sizes at most once
 * a day, uploads a start event and registers push; in every process it then initializes the advice
 * manager.
 */
package com.oplus.shortcuts.player.impl

import androidx.window.embedding.ObserveTaskSupplier
import androidx.window.embedding.GroupCardTaskSupplier
import aisetting.AiSettingManagerImpl
import android.content.IntentFilter
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.content.Context
import com.heytap.msp.push.HeytapPushManager
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.player.utils.ToastUtils
import com.oplus.ums.UmsApplication
import com.oplus.ums.common.breenoadvice.BreenoAdviceComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceManager
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.exit.ExitService
import com.oplus.ums.common.groupcardpoint.DateChangeReceiver
import com.oplus.ums.common.groupcardpoint.GroupCardPointManager
import com.oplus.ums.common.groupcardpoint.permission.GroupCardPointState
import com.oplus.ums.common.logger.LogUtils2 as UmsLog
import com.oplus.ums.common.opush.OPushCallback
import com.oplus.ums.common.runningstatus.RunningStatusHolder
import com.oplus.ums.common.storagesize.StorageSize
import com.oplus.ums.common.switches.CombineVersionHelper
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.FeatureUtils
import com.oplus.ums.common.utils.ProcessUtils
import com.oplus.ums.content.intent.HostLifeObserver
import com.garsatia.server.common.utils.DeviceUtils
import org.json.JSONObject
import garsatia.decision.BindClientHelper
import java.util.UUID

// type selects which deferred task runs on target
class TaskDispatchRunnable(
    val target: Any?,
    val type: Int
) : Runnable {
    /**
     * Each branch casts target to the class it needs, so a target of another class throws at the
     * cast.
     */
    override fun run() {
        when (type) {
            0 -> {
                val listPlayController = target as ListPlayController
                val list = listPlayController.playList
                // A null playlist counts as size 0 and is handled like an empty one.
                val size = list?.size ?: 0
                if (size <= 0) {
                    LogUtils2.e("NewsListPlayCtrl", "next: playlist is empty")
                    return
                }
                // Example: with 3 items and currentIndex 2, nextIndex is 3, which fails the bound
                // check and shows the last-item toast instead of playing.
                val nextIndex = listPlayController.currentIndex + 1
                if (nextIndex >= size) {
                    LogUtils2.d("NewsListPlayCtrl", "next: already at last item")
                    ToastUtils.showToast(R.string.news_player_toast_news_last, listPlayController.context)
                    return
                }
                listPlayController.playAt(nextIndex)
            }
            1 -> {
                val application = target as UmsApplication
                UmsLog.i("UmsApplication", "onDelayInit, isMainProcess = " + ProcessUtils.isMainProcess())
                synchronized(RunningStatusHolder::class.java) {
                    UmsLog.v("UmsRunningStatus", "setIsFinishedStartUp = true")
                }
                // All work up to the end log is skipped in other processes, which still reach the
                // advice manager below.
                if (ProcessUtils.isMainProcess()) {
                    // uuid is set only by the storage refresh below, when a volume is found.
                    var uuid: UUID? = null
                    // With group cards disabled, no strategy is refreshed and no date receiver is
                    // registered.
                    if (!FeatureUtils.isGroupCardDisabled()) {
                        val groupCardPointManager = GroupCardPointManager.getInstance()
                        val callback = ObserveTaskSupplier(groupCardPointManager, 5)
                        val permissionManager = GroupCardPointState.get()
                        val refreshAction = GroupCardTaskSupplier(permissionManager, 3)
                        UmsLog.d("GroupCardPermissionManager", "refresh")
                        // The combined-version flag is cached before the observers are
                        // registered, then read again to choose the assistant guider branch.
                        CombineVersionHelper.cachedResult = CombineVersionHelper.isCombineVersion()
                        refreshAction.invoke()
                        val switchOn = CombineVersionHelper.isCombineVersion()
                        val switchStrategy = permissionManager.assistantGuider
                        val context = permissionManager.context
                        // Outside the combined version the assistant guider re-reads its state;
                        // in it, it is forced to allowed.
                        if (!switchOn) {
                            switchStrategy.refreshStatus(context)
                        } else {
                            switchStrategy.saveStatus(true)
                        }
                        // The strategies refresh in the order their observers were registered.
                        permissionManager.groupCardUsed.refreshStatus(context)
                        permissionManager.privacy.refreshStatus(context)
                        permissionManager.permissionGuide.refreshStatus(context)
                        permissionManager.breenoSwitch.refreshStatus(context)
                        permissionManager.metisEnhance.refreshStatus(context)
                        permissionManager.deepThinkerEnhance.refreshStatus(context)
                        permissionManager.componentPosition.refreshStatus(context)
                        permissionManager.sceneServiceEnhance.refreshStatus(context)
                        // Device state is refreshed after every strategy, and the group card
                        // observer task runs last in this block.
                        DeviceUtils.refreshState()
                        callback.invoke()
                        // The receiver is created once and kept on the manager, so later runs
                        // reuse the same object.
                        if (groupCardPointManager.dateChangeReceiver == null) {
                            groupCardPointManager.dateChangeReceiver = DateChangeReceiver()
                        }
                        val filter = IntentFilter()
                        filter.addAction("android.intent.action.DATE_CHANGED")
                        // With a null scheduler, onReceive runs on the application's main thread.
                        UmsEnv.getApplicationContext().registerReceiver(groupCardPointManager.dateChangeReceiver, filter, null, null)
                        UmsLog.d("GroupCardPointManager", "registerReceiver -- dateChangeBroadCastReceiver")
                        UmsLog.d("GroupCardPointManager", "init")
                    }
                    // The auto exit alarm is set in the main process whether or not group cards
                    // are enabled.
                    ExitService.AutoExitScheduler.initAutoExitAlarm()
                    val storageSize = StorageSize.instance.value
                    val sdkInt = Build.VERSION.SDK_INT
                    val currentTimeMillis = System.currentTimeMillis()
                    // storage sizes are refreshed at most once a day
                    if (Math.abs(currentTimeMillis - storageSize.cacheSize) > 86400000L) {
                        // The time is stored before the lookup, so a failed lookup or a missing
                        // uuid is not retried until a day later.
                        storageSize.cacheSize = currentTimeMillis
                        UmsLog.d("Utils", "getUuid, Build.VERSION.SDK_INT: $sdkInt")
                        try {
                            val systemService = UmsEnv.getApplicationContext().getSystemService(Context.STORAGE_SERVICE)
                            if (systemService != null) {
                                // Only the first listed volume is used; a null service, an empty
                                // list or any exception leaves uuid null.
                                val storageVolumes: List<StorageVolume> = (systemService as StorageManager).storageVolumes
                                if (storageVolumes.isNotEmpty()) {
                                    uuid = storageVolumes.first().storageUuid
                                }
                            }
                        } catch (e: Throwable) {
                            UmsLog.e("Utils", "getUuid, exception\uff1a$e")
                        }
                        UmsLog.d("Utils", "getUuid, uuid: $uuid")
                        if (uuid == null) {
                            UmsLog.d("StorageSizeUtil", "uuid is null")
                        } else {
                            // The sizes land in fields by this mapping: app size in dataSize,
                            // cache size in otherSize, data size in mediaSize.
                            val statsHelper = storageSize.sizeProvider.value
                            val packageName = UmsEnv.getApplicationContext().packageName
                            storageSize.dataSize = statsHelper.getAppSize(packageName, uuid)
                            storageSize.otherSize = statsHelper.getCacheSize(uuid)
                            storageSize.mediaSize = statsHelper.getDataSize(uuid)
                        }
                    }
                    UmsLog.d("AppStartTrack", "upload")
                    val info = JSONObject()
                    info.put("appVersion", UmsEnv.appVersionCode.toString())
                    val latestStorageSize = StorageSize.instance.value
                    val deviceTotalSize = latestStorageSize.otherSize
                    // The three sizes are added only when otherSize is above zero, with
                    // appTotalSize from dataSize and deviceFreeSize from mediaSize; otherwise the
                    // event carries just appVersion.
                    if (deviceTotalSize > 0L) {
                        val appTotalSize = latestStorageSize.dataSize
                        val deviceFreeSize = latestStorageSize.mediaSize
                        info.put("appTotalSize", appTotalSize)
                        info.put("deviceTotalSize", deviceTotalSize)
                        info.put("deviceFreeSize", deviceFreeSize)
                    }
                    val appContext = UmsEnv.getApplicationContext()
                    val infoText = info.toString()
                    // The whole JSON object is sent as one string under the key info.
                    TrackUtil.trackEvent(appContext, "app_start", mapOf("info" to infoText))
                    HostLifeObserver().checkAndCleanPid()
                    UmsLog.d("OPushInitializer", "initOPush")
                    // Devices without push support only log; otherwise push is initialized and
                    // then registered with an OPushCallback.
                    if (!HeytapPushManager.isSupportPush(application)) {
                        UmsLog.log(10, "OPushInitializer", "initOPush is not supportPush")
                    } else {
                        HeytapPushManager.init(application, false)
                        HeytapPushManager.register(application, "YOUR_APP_KEY",
                            "YOUR_APP_SECRET", OPushCallback())
                    }
                }
                UmsLog.i("UmsApplication", "onDelayInit end.")
                // This runs in every process; a null service result skips initialize.
                val adviceManager = ComponentManager.getService(BreenoAdviceComponent::class.java) as BreenoAdviceManager?
                adviceManager?.initialize()
            }
            2 -> {
                val aiSettingManager = target as AiSettingManagerImpl
                // Without AI setting support nothing runs; a throw from the local load is logged,
                // so it does not escape run.
                if (ApplicationUtil.isSupportAiSetting()) {
                    try {
                        aiSettingManager.initAiSettingFromLocal()
                    } catch (e: Throwable) {
                        UmsLog.e("AISettingManagerImpl", "delayInitAiSetting , exception: ", e)
                    }
                }
            }
            else -> (target as BindClientHelper).runDelayedAction()
        }
    }
}
