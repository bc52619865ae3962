/*
 * Reacts to package broadcasts by taking the package name from the intent data and passing the
 * change on to caches, version helpers, scanners and decision data. Added and removed events that
 * belong to an update (EXTRA_REPLACING true) are dropped, so an update is handled once, through
 * ACTION_PACKAGE_REPLACED. Cache invalidation runs on the receiving thread, in the order written.
 * Scanning and clearing of the discovery cache are launched on the cached dispatcher and may
 * finish after onReceive returns.
 */
package com.garsatia.server.content.servicecore.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.garsatia.ums.cardservice.statistics.StatisticsTask
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MetisUpdateDataVersionUtil
import com.garsatia.server.common.utils.MetisVersionUtil
import com.garsatia.server.common.utils.OnetVersionUtil
import com.garsatia.server.common.utils.PackageCacheCleaner
import com.garsatia.server.common.utils.PackageInfoCache
import com.garsatia.server.common.utils.ServiceCacheUtil
import com.garsatia.server.common.utils.SpecialPackageHelper
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager
import com.garsatia.server.content.scan.ApkScanner
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater
import com.garsatia.server.decision.util.AnimChannelData
import com.garsatia.server.repository.util.OcsCacheHelper
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import executor.ExecutorProvider
import app.advice.WatchDataUtil

class PackageReceiver : BroadcastReceiver() {

    companion object {

        private const val TAG = "PackageReceiver"

        val instance = PackageReceiver()

        val busy = AtomicBoolean(false)

        @Suppress("LongMethod")
        private fun handlePackageChanged(context: Context?, packageName: String, action: String) {
            // The lambda is handed to the helper, so the discovery cache is cleared only if the
            // helper invokes it for this package and action.
            SpecialPackageHelper.onUpdateApp(context, packageName, action) {
                publishPackageChanged(packageName)
            }
            PackageInfoCache.onUpdateApk(context, packageName, action)
            MetisVersionUtil.onUpdateApk(packageName)
            OnetVersionUtil.onUpdateApk(packageName)
            MetisUpdateDataVersionUtil.onUpdateApk(packageName)
            ServiceCacheUtil.clearCache(packageName)
            DeviceSupportUtil.refresh(packageName)
            PackageCacheCleaner.clean(packageName)
            // GlobalScope keeps this work alive after the broadcast ends. Inside the coroutine, a
            // newly added package is queued for service info before the scan runs, and both steps
            // happen in that order.
            GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
                if (action == Intent.ACTION_PACKAGE_ADDED) {
                    ServiceInfoUpdater.queueAdd(packageName)
                }
                Scanner.scanPkg(packageName)
            }
            // Capability data is touched only while the main switch is on. Added and replaced both
            // pass true, and removed passes false. ACTION_PACKAGE_CHANGED matches no branch, so
            // enabling or disabling components leaves capabilities as they are.
            if (MainSwitchStatusHelper.getStatus()) {
                when (action) {
                    Intent.ACTION_PACKAGE_ADDED -> ApkScanner.deleteOrUpdateCapabilities(packageName, true)
                    Intent.ACTION_PACKAGE_REMOVED -> ApkScanner.deleteOrUpdateCapabilities(packageName, false)
                    Intent.ACTION_PACKAGE_REPLACED -> ApkScanner.deleteOrUpdateCapabilities(packageName, true)
                }
            }
            // onReceive allows a null context; in that case the OCS cache check is skipped and
            // only a warning is logged.
            if (context != null) {
                OcsCacheHelper.checkFromPackageReceiver(context, packageName)
            } else {
                LogUtils2.warn(TAG, " onReceive intent context is null")
            }
            SubdomainAuthenticationUtil.checkPackageChanged(packageName, StatisticsTask(5))
            if (packageName == "com.heytap.health") {
                WatchDataUtil.fetchWatchData()
            }
            // 判断已选择的左侧服务应用是否被卸载或禁用，是则清掉已选择的左侧服务设置
            AnimChannelData.clearUserSelectedServiceIfRemoved(
                packageName,
                action,
                context
            )
        }

        /**
         * A fresh scope on the cached dispatcher lets the caller return at once, before the cache
         * is cleared.
         */
        private fun publishPackageChanged(packageName: String) {
            LogUtils2.debug(TAG) { "publishPackageChanged packageName: $packageName" }
            CoroutineScope(ExecutorProvider.cachedDispatcher()).launch {
                DiscoveryCacheManager.clearCache()
            }
        }
    }

    /**
     * Does nothing when the intent, its data URI or its action is null. Otherwise it routes the
     * broadcast to handlePackageChanged.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        var packageName: String? = null
        LogUtils2.debug(TAG) { "onReceive action = ${intent?.action}" }
        if (intent != null) {
            val action: String? = intent.action
            val data = intent.data
            if (data != null) {
                // For a package URI such as "package:com.example.app", the scheme-specific part
                // gives "com.example.app".
                packageName = data.schemeSpecificPart
            }
            // When the extra is absent it counts as false. Updating an app sends REMOVED and ADDED
            // with this flag set to true, then sends REPLACED.
            val replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            LogUtils2.debug(TAG) {
                "onReceive action: $action, packageName: $packageName, replacing: $replace"
            }
            if (packageName != null && action != null) {
                when (action) {
                    // Replaced and changed events are handled whatever the replacing flag says.
                    Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_CHANGED -> handlePackageChanged(
                        context,
                        packageName,
                        action
                    )

                    // Only a true install or uninstall reaches the handler here. The halves of an
                    // update are skipped.
                    Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED -> if (!replace) {
                        handlePackageChanged(context, packageName, action)
                    }
                }
            }
        }
    }

}
