/*
 * Keeps a service in the UMS_PACKAGE_NAME package started and bound to match the secure setting
 * KEY_START_HEADSET_SERVICE. This only happens when the SeedlingSdk entrance package is
 * com.android.systemui. registerObserverAndStartHeadsetServiceIfNeed checks a package config flag
 * and the user unlock state, then registers a ContentObserver and evaluates the setting once;
 * every later setting change evaluates it again. startOrStopHeadsetService reads the setting and
 * hands it to StartOrStopHeadsetServiceTask on an IO dispatcher, which calls back into
 * startHeadsetService or stopHeadsetService. When the bound binder dies, a backoff retry on the
 * main-looper handler re-runs the start path.
 */
package headset

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.ContentObserver
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.provider.Settings
import com.oplus.seedling.common.PackageUtil
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.sdk.SeedlingSdk
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogHelper.Companion.logD
import logging.LogHelper.Companion.logE
import logging.LogHelper.Companion.logI
import logging.LogHelper.Companion.logW
import com.oplus.utrace.utils.UserUnlockManager
import java.util.concurrent.atomic.AtomicReference

/**
 * 负责根据 ums -> headset 开关相关的逻辑。
 */
class HeadsetHelper {

    /**
     * Set only after startService returns without throwing, cleared by stopHeadsetService; lets
     * stop skip stopService for a service this helper never started.
     */
    private var hasStartedService: Boolean = false

    /**
     * Non-null from onServiceConnected until disconnect, binder death or stop; its binder is what
     * unlinkBinderDeath unlinks, so it must be cleared only after unlinking.
     */
    private var messenger: Messenger? = null

    /**
     * Counts scheduled retries; only resetRetryState zeroes it, so it accumulates across binder
     * deaths until a connection succeeds or the setting changes.
     */
    private var retryCount = 0
    private var retryDelayMs = 1000L  // 初始延迟1秒
    /**
     * At most one pending retry; every path that schedules or resets removes the previous one from
     * the handler first.
     */
    private var retryRunnable: Runnable? = null
    /**
     * Main-looper handler shared by the observer callbacks, death handling, retries and the
     * delayed bind, so those all run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Built once and reused for startService, bindService and stopService, so all three target the
     * same action and package.
     */
    private val serviceIntent: Intent by lazy { createServiceIntent() }

    /**
     * Filled by reflection from SeedlingSdk; stays empty if the read fails, which disables
     * registration.
     */
    private var entrancePkgName: String = ""

    private var isObserverRegistered = false

    /**
     * Headset Service 连接器
     */
    private val serviceConnection = HeadsetServiceConnection()

    /**
     * Binder 死亡监听器
     */
    private val deathRecipient = BinderDeathRecipient()

    /**
     * Headset开关监听器
     */
    private val headsetObserver = HeadsetSettingObserver()

    /**
     * Headset Service 连接器
     */
    private inner class HeadsetServiceConnection : ServiceConnection {
        // Resetting first means a successful rebind clears the retry count and cancels any pending
        // retry.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            SDPLog.logD(TAG, "onServiceConnected:$name, service=$service")
            try {
                resetRetryState()
                messenger = Messenger(service)
                // If linkToDeath throws, the catch leaves messenger set but no death recipient
                // registered.
                service?.linkToDeath(deathRecipient, 0)
            } catch (throwable: Throwable) {
                SDPLog.logE(TAG, "service onServiceConnected occur error, e= ${throwable.message}")
            }
        }

        // Clears the messenger and cancels a pending retry but schedules none; only binderDied
        // starts retries.
        override fun onServiceDisconnected(name: ComponentName?) {
            SDPLog.logD(TAG, "onServiceDisconnected:$name")
            messenger = null
            retryRunnable?.let {
                handler.removeCallbacks(it)
                retryRunnable = null
            }
        }
    }

    /**
     * Binder 死亡监听器
     */
    private inner class BinderDeathRecipient : IBinder.DeathRecipient {
        /**
         * Called on a binder thread; posting to the handler keeps messenger and retry state on the
         * main thread, and unlinking comes before nulling because unlinkBinderDeath reads
         * messenger.
         */
        override fun binderDied() {
            SDPLog.logD(TAG, "binderDied")
            handler.post {
                unlinkBinderDeath()
                messenger = null
                // 启动重试机制
                scheduleRetry()
            }
        }
    }

    /**
     * Headset开关设置变化监听器
     */
    private inner class HeadsetSettingObserver : ContentObserver(handler) {
        /**
         * A settings change resets the backoff so the new value is applied with a fresh retry
         * budget.
         */
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            SDPLog.logI(TAG, "receive headset key_start_headset_service onChange event from ums")
            resetRetryState()
            startOrStopHeadsetService(isBinderDied = false)
        }
    }

    /**
     * 停止Headset服务
     */
    internal fun stopHeadsetService() {
        // Two paths: without a messenger, stop and unbind only if this helper started the service;
        // with one, unlink, unbind, stop and clear both fields.
        SDPLog.logD(TAG, "stopHeadsetService hasStartService=$hasStartedService")
        try {
            // With no messenger the binding may still exist. The service is stopped and unbound
            // only when this helper started it, which avoids a stopService for a service it never started.
            if (messenger == null) {
                SDPLog.logW(TAG, "stopHeadsetService, service already stopped or not bound!")
                if (hasStartedService) {
                    hasStartedService = false
                    SeedlingSdkInternal.contextProxy?.context?.stopService(serviceIntent)
                    SeedlingSdkInternal.contextProxy?.unbindService(serviceConnection)
                }
                return
            }
            // Must precede messenger = null, since unlinkBinderDeath finds the binder through
            // messenger.
            unlinkBinderDeath()
            SeedlingSdkInternal.contextProxy?.unbindService(serviceConnection)
            SeedlingSdkInternal.contextProxy?.context?.stopService(serviceIntent)
            messenger = null
            hasStartedService = false
        } catch (throwable: Throwable) {
            SDPLog.logI(TAG, "stopHeadsetService fail, msg = ${throwable.message}")
        }
    }

    /**
     * 解除 Binder 死亡监听
     */
    private fun unlinkBinderDeath() {
        SDPLog.logD(TAG, "unlinkToDeath")
        val binder = messenger?.binder
        binder?.unlinkToDeath(deathRecipient, 0)
    }

    /**
     * 创建Headset服务Intent
     */
    private fun createServiceIntent(): Intent {
        return Intent().apply {
            action = ACTION_HEADSET_SERVICE
            `package` = UMS_PACKAGE_NAME
        }
    }

    /**
     * 注册 Headset 设置观察器
     */
    private fun registerHeadsetSettingContentObserver() {
        SDPLog.logI(TAG, "registerHeadsetSettingContentObserver")
        try {
            // The flag is set before the call and rolled back only when registration throws.
            isObserverRegistered = true
            val headsetUri = Settings.Secure.getUriFor(KEY_START_HEADSET_SERVICE)
            SeedlingSdkInternal.contextProxy?.registerContentObserver(headsetUri, false, headsetObserver)
        } catch (throwable: Throwable) {
            isObserverRegistered = false
            SDPLog.logE(TAG, "registerHeadsetSettingContentObserver occur error, e= ${throwable.message}")
        }
    }

    /**
     * Restores the initial count and delay used by scheduleRetry and cancels any queued rebind.
     */
    private fun resetRetryState() {
        retryCount = 0
        retryDelayMs = 1000L
        retryRunnable?.let {
            handler.removeCallbacks(it)
            retryRunnable = null
        }
    }

    private fun scheduleRetry() {
        // 取消之前的重试任务
        retryRunnable?.let {
            handler.removeCallbacks(it)
            retryRunnable = null
        }

        // Example: five deaths without a successful reconnect give retryCount 5, so the sixth call
        // logs and returns without scheduling.
        if (retryCount >= MAX_RETRY_COUNT) {
            SDPLog.logW(
                TAG,
                "Reached max retry count ($MAX_RETRY_COUNT), stop retrying"
            )
            return
        }

        // 使用指数退避算法，延迟时间随重试次数增加
        if (retryDelayMs > MAX_RETRY_DELAY_MS) {
            SDPLog.logW(
                TAG,
                "Retry delay exceeds maximum (${MAX_RETRY_DELAY_MS} ms), resetting"
            )
            retryDelayMs = 1000L
        }

        // The runnable re-runs the start path with isBinderDied = true, so a switch value of 0
        // does not trigger a stop.
        retryRunnable = Runnable { rebindHeadsetService() }
        handler.postDelayed(retryRunnable!!, retryDelayMs)

        retryCount++
        retryDelayMs = (retryDelayMs * 1.5f).toLong()
    }

    private fun rebindHeadsetService() {
        SDPLog.logD(TAG, "Attempting rebind HeadsetService (retry $retryCount/$MAX_RETRY_COUNT)")
        startOrStopHeadsetService(isBinderDied = true)
    }

    internal fun startHeadsetService() {
        SDPLog.logI(TAG, "startHeadsetService")
        try {
            // startService comes before bindService; the bind is posted 200 ms later on the main
            // handler.
            SeedlingSdkInternal.contextProxy?.context?.startService(serviceIntent)
            hasStartedService = true
            handler.postDelayed({ bindHeadsetService() }, 200)
        } catch (throwable: Throwable) {
            SDPLog.logI(TAG, "startHeadsetService fail, msg = ${throwable.message}")
        }
    }

    /**
     * 绑定 Headset 服务
     */
    private fun bindHeadsetService() {
        SDPLog.logI(TAG, "startHeadsetService, bind service")
        SeedlingSdkInternal.contextProxy?.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 启动或停止 Headset 服务
     */
    private fun startOrStopHeadsetService(isBinderDied: Boolean) {
        // The setting is read on the calling thread. It is null when no context is available or
        // getInt throws, for example SettingNotFoundException when the key is unset, and the task
        // then does nothing.
        val switchStatus = AtomicReference(SeedlingSdkInternal.contextProxy?.context?.let {
            runCatching { Settings.Secure.getInt(it.contentResolver, KEY_START_HEADSET_SERVICE) }.getOrNull()
        })
        // A new scope on the IO dispatcher is created per call; the task decides between start,
        // stop and no action.
        CoroutineScope(DispatchersUtil.getIoDispatcher()).launch(block = StartOrStopHeadsetServiceTask(switchStatus, isBinderDied, this))
    }

    /**
     * Cancels a pending retry and removes the observer, but leaves the service started and bound.
     */
    fun unregisterHeadsetSettingContentObserver() {
        SDPLog.logI(
            TAG,
            "unregisterHeadsetSettingContentObserver entrancePkgName=$entrancePkgName,isRegisteredContentObserver=$isObserverRegistered"
        )
        try {
            retryRunnable?.let {
                handler.removeCallbacks(it)
                retryRunnable = null
            }
            if (isObserverRegistered) {
                SeedlingSdkInternal.contextProxy?.unregisterContentObserver(headsetObserver)
            }
            isObserverRegistered = false
        } catch (throwable: Throwable) {
            SDPLog.logE(TAG, "unregisterHeadsetSettingContentObserver occur error, e= ${throwable.message}")
        }
    }

    /**
     * 注册 Headset 设置观察器，并根据设置状态启动或停止 Headset 服务
     */
    fun registerObserverAndStartHeadsetServiceIfNeed(context: Context) {
        //注册 Observer 应该判断 UMS 是否添加对 Headset 的适配兼容
        CoroutineScope(DispatchersUtil.getIoDispatcher()).launch {
            // Without this config flag in the target package, nothing is registered and the
            // service is never started.
            val isUmsSupportXiaobuTts =
                PackageUtil.getBooleanConfig(context, UMS_PACKAGE_NAME, "isSupportXiaobuTts", false)
            SDPLog.logD(TAG, "registerObserverAndStartHeadsetServiceIfNeed,isUmsSupportXiaobuTts=$isUmsSupportXiaobuTts")
            if (!isUmsSupportXiaobuTts) return@launch
            try {
                // Reads the private entrancePkgName field of SeedlingSdk by reflection; on failure
                // entrancePkgName keeps its previous value.
                val seedlingSdk = SeedlingSdk
                val field =
                    seedlingSdk::class.java.getDeclaredField("entrancePkgName")
                field.isAccessible = true
                entrancePkgName = field[seedlingSdk] as String
            } catch (throwable: Throwable) {
                SDPLog.logE(
                    TAG,
                    "registerObserverAndStartHeadsetServiceIfNeed occur error, e= ${throwable.message}"
                )
            }
            if ("com.android.systemui" == entrancePkgName) {
                val isUserUnlocked = UserUnlockManager.isUnlocked()
                // A null result from isUnlocked is treated like false and takes the deferred path.
                if (isUserUnlocked == true) {
                    SDPLog.logI(TAG, "User unlocked is true, register headset observer immediately.")
                    // Registration and the first evaluation run on Main so they share the thread
                    // used by the handler-based state.
                    withContext(Dispatchers.Main) {
                        registerHeadsetSettingContentObserver()
                        // 根据开关状态启动或停止 Headset 服务
                        startOrStopHeadsetService(isBinderDied = false)
                    }
                } else {
                    SDPLog.logI(TAG, "User unlocked is false, register headset setting observer later.")
                    withContext(Dispatchers.Main) {
                        // Registration and the first evaluation are deferred to this callback;
                        // when it runs is up to UserUnlockManager.
                        UserUnlockManager.addObserver {
                            SDPLog.logI(TAG, "User unlocked changed to true, register headset observer immediately.")
                            registerHeadsetSettingContentObserver()
                            startOrStopHeadsetService(isBinderDied = false)
                        }
                    }
                }
            } else {
                SDPLog.logI(TAG,"registerObserverAndStartHeadsetServiceIfNeed, entrancePkgName=$entrancePkgName" +
                    ", not need register headset observer")
            }
        }
    }

    companion object {
        private const val TAG = "HeadsetHelper"

        private const val UMS_PACKAGE_NAME = "com.oplus.garsatia.ums"

        // UMS 进程 headset service action
        private const val ACTION_HEADSET_SERVICE = "com.oplus.ums.BIND_HEADSET_SERVICE"

        /**
         * Secure setting watched by headsetObserver; the task acts on values 0 and 1 only.
         */
        private const val KEY_START_HEADSET_SERVICE = "key_start_headset_service"

        /**
         * Limits retries across consecutive binder deaths until resetRetryState runs.
         */
        private const val MAX_RETRY_COUNT = 5

        private const val MAX_RETRY_DELAY_MS = 30000L  // 最大延迟30秒

    }
}
