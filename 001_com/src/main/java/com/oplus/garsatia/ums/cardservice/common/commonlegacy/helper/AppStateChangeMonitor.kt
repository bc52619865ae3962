/*
 * Singleton that listens for package broadcasts and passes them on to registered
 * CardStatusCallback listeners. The receiver registered in the constructor handles data-cleared,
 * added, removed and replaced events. Data clearing calls onFailure, and every other action that
 * carries a package name calls onSuccess. For the instant engine's packages, the version is read
 * again and compared with the cached engineVersion under lock. If it changed, listeners receive it
 * through onErrorCode before onSuccess.
 */
package com.oplus.garsatia.ums.cardservice.common.commonlegacy.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.LogSanitizer
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import compat.ReceiverCompat
import scheduler.SchedulerProvider
import java.util.concurrent.CopyOnWriteArrayList

class AppStateChangeMonitor constructor(context: Context) {

    companion object {

        private const val TAG = "ApplicationStateChangeMonitor"

        /**
         * The cached monitor keeps only context.applicationContext, not the context passed to
         * getInstance.
         */
        @field:SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppStateChangeMonitor? = null

        /**
         * Double-checked locking on the volatile field creates at most one monitor. The context
         * from the first call is used, and context arguments on later calls are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): AppStateChangeMonitor =
            instance ?: synchronized(this) { instance ?: AppStateChangeMonitor(context).also { instance = it } }
    }

    /**
     * 全局的上下文
     */
    private val appContext: Context = context.applicationContext

    /**
     * 同步锁
     */
    private val lock = Any()

    /**
     * 监听器列表
     */
    private val listeners = CopyOnWriteArrayList<CardStatusCallback>()

    /**
     * 广播接收器
     */
    private var receiver: ApplicationStateChangeReceiver? = null

    /**
     * 即时应用引擎版本号
     */
    private var engineVersion = 0

    init {
        // Work is handed to a background scheduler so the constructor does not block the caller.
        // It reads the instant engine's version that later package broadcasts are compared with.
        SchedulerProvider.background.execute {
            val version = QuickAppUtils.versionProvider?.getInstantEngineVersion(appContext) ?: -1
            // The write is guarded by lock because the receiver also reads and updates
            // engineVersion. When no version provider is set, -1 is stored.
            synchronized(lock) { engineVersion = version }
        }
        receiver?.let { appContext.unregisterReceiver(it) }
        receiver = ApplicationStateChangeReceiver().also {
            ReceiverCompat.registerReceiver(
                appContext,
                it,
                IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    addAction(Intent.ACTION_PACKAGE_REPLACED)
                    // These broadcasts carry package: URIs, so without this scheme the filter
                    // would match none of them.
                    addDataScheme("package")
                }
            )
        }
    }

    /**
     * addIfAbsent skips a listener that is already present, so registering it twice still delivers
     * each event once. The copy-on-write list lets dispatch loops iterate while listeners are
     * being added.
     */
    fun registerAppStateListener(listener: CardStatusCallback) {
        listeners.addIfAbsent(listener)
    }

    /**
     * 分发引擎版本号的改变
     */
    private fun dispatchEngineVersionChanged(engineVersion: Int) {
        DebugLog.d(TAG, "onEngineVersionChanged $engineVersion")
        for (listener in listeners) {
            // The new engine version is delivered through onErrorCode, and this runs while the
            // receiver holds lock.
            listener.onErrorCode(engineVersion)
        }
    }

    /**
     * 广播接收器
     */
    inner class ApplicationStateChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DebugLog.i(TAG, "ApplicationStateChangeReceiver onReceive")
            if (intent.action.isNullOrEmpty()) {
                return
            }
            val action = intent.action
            // For a package: URI the scheme-specific part is the package name, e.g.
            // package:com.example.app gives com.example.app.
            val packageName = intent.data?.encodedSchemeSpecificPart

            DebugLog.i(
                TAG,
                "ApplicationStateChangeReceiver onReceive, action =$action, packageName =${LogSanitizer.sanitize(packageName)}"
            )

            // Data clearing is handled on its own and returns early, so it never triggers the
            // engine check or onSuccess.
            if (action == Intent.ACTION_PACKAGE_DATA_CLEARED) {
                if (!packageName.isNullOrEmpty()) {
                    onApplicationDataCleared(packageName)
                }
                return
            }
            if (!packageName.isNullOrEmpty()) {
                // 判断是否为即时应用引擎的包名
                val isEnginePackage = !TextUtils.isEmpty(packageName) &&
                    (packageName == "com.nearme.instant.platform" ||
                        packageName == "" ||
                        packageName == "com.heytap.instant.platform")
                CardLogger.log(
                    "BasePackageCompat",
                    "checkPackageName packageName:${StringMaskUtils.maskEvenChars(packageName)} result:$isEnginePackage"
                )
                // Example: the cached version is 1080 and the provider, after reset, now reports
                // 1090. engineVersion becomes 1090 and listeners get onErrorCode(1090). An
                // unchanged version dispatches nothing, and a missing provider compares as -1.
                if (isEnginePackage) {
                    val engine = QuickAppUtils.versionProvider
                    engine?.reset()
                    val version = engine?.getInstantEngineVersion(appContext) ?: -1
                    synchronized(lock) {
                        if (engineVersion != version) {
                            engineVersion = version
                            dispatchEngineVersionChanged(engineVersion)
                        }
                    }
                }
                // Runs for every action other than data clearing that has a package name,
                // including engine packages after any version dispatch.
                onConfigChanged(packageName)
            } else {
                DebugLog.d(TAG, "ApplicationStateChangeReceiver onReceive, empty package name.")
            }
        }
    }

    private fun onApplicationDataCleared(packageName: String) {
        DebugLog.d(TAG, "onApplicationDataCleared,packageName:${LogSanitizer.sanitize(packageName)}")
        for (listener in listeners) {
            // Listeners are called in the order they were registered.
            listener.onFailure(packageName)
        }
    }

    private fun onConfigChanged(packageName: String) {
        DebugLog.d(TAG, "onConfigChanged,packageName: ${LogSanitizer.sanitize(packageName)}")
        for (listener in listeners) {
            listener.onSuccess(packageName)
        }
    }
}
