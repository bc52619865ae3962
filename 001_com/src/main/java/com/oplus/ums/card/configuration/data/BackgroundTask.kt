/*
 * Runs one of several small jobs chosen by the integer type given at construction, when called
 * with no arguments. Most branches return a fixed string or a new object. Type 4 is the startup
 * rescan, and its steps run in a set order. First it loads the OCS cache and marks the life
 * manager as scanning. It then optionally scans packages picked by platform version. Next it
 * rescans packages whose stored file path no longer exists, runs a full scan, and runs an APK scan
 * when that feature is on. Type 0 supplies the lazy "skip cache." debug text used by
 * Md5CacheInterceptor2.
 */
package com.oplus.ums.card.configuration.data

import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.garsatia.server.content.discover.XiaobuSubdomainConfigUpdater
import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil
import com.garsatia.server.content.scan.ApkScanner
import com.garsatia.server.content.scan.ScanDefaults
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer
import com.garsatia.server.content.servicecore.utils.AppListHolder
import com.garsatia.server.decision.util.CheckDataUtils
import com.garsatia.server.decision.util.UpdateFlag
import com.garsatia.server.lifemanager.State
import com.garsatia.server.repository.util.OcsCacheHelper
import com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud.CloudDecisionPointManager
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import valvinex.ValviNexConfigUpdater
import cloud.CloudEntityManager
import executor.ExecutorProvider
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import feature.ApkScanFeature
import app.advice.TimeStampHelper
import app.repository.dao.RepoInfoRepository
import app.repository.dao.SafeServiceRepository
import java.io.File
import java.util.concurrent.Executors

/**
 * Any type outside 0 to 10, including negative values, falls through to the else branch.
 */
class BackgroundTask(private val type: Int): Function0<Any?> {
    override fun invoke(): Any? {
        return when(type){
            0 -> "skip cache."
            1 -> {
                ExecutorProvider
                // Each call creates a separate two-thread pool whose threads are named by the
                // given factory.
                Executors.newFixedThreadPool(2, NamedThreadFactory("#sg_fixedExecutor"))
            }
            2 -> {
                XiaobuSubdomainConfigUpdater
                "save local config to sp"
            }
            3 -> {
                QueryCloudSubdomainUtil.subdomainChangeUri
                "call notifySubdomainSizeChange"
            }
            4 -> {
                ServiceGovernInitializer.initialized
                OcsCacheHelper.cache
                // Stays null unless the repository query below returns a list; null leads to the
                // "no need" log instead of a rescan.
                var tempResultList: List<String>? = null
                OcsCacheHelper.loadCache(AppContextHolder.getApplication())
                // The state is switched to scanning before any of the scan calls below run.
                AppContextHolder.lifeManager().updateState(State.STATE_SCANNING)
                // The platform-version scan happens only when this feature flag is on; the rescan
                // of missing files below runs either way.
                if (TimeStampHelper.isFeatureEnabled()) {
                    LogUtils2.print("ServiceGovernInitializer", "is first reboot,check rescan...")
                    Scanner
                    CheckDataUtils
                    CloudEntityManager.init()
                    val entries = SafeServiceRepository().getAllEntities()

                    // 按服务 id 是否低于 2000000 选出要扫描的包名
                    val scannerPkgList = if (SystemFeatureHelper.isNoFluid) {
                        // With isNoFluid, only platform versions 2000000 and up are scanned;
                        // otherwise only those below. Null package names map to "0000" and are then
                        // dropped.
                        entries.filter { it.platformVersion >= 2000000L }
                            .map { it.packageName ?: "0000" }
                            .filter { it != "0000" }
                    } else {
                        // For example, an entry with version 1999999 is scanned in this branch,
                        // while one with 2000000 is scanned only in the isNoFluid branch.
                        entries.filter { it.platformVersion < 2000000L }
                            .map { it.packageName ?: "0000" }
                            .filter { it != "0000" }
                    }
                    // Converting to a set means a package listed by several entries is passed
                    // once; the true flag is the same one used for the rescan below.
                    Scanner.scanPackages(scannerPkgList.toSet(), true)

                }

                // 找出本地文件已不存在的包
                ScanDefaults.logger.run {
                    val startTime = System.currentTimeMillis()

                    // The stored service ids are used as the package keys for the score query.
                    val packages = SafeServiceRepository().getAllServiceIds()
                    LogUtils2.printLazy("ReScanUtil"){ "ReScan scores info = $packages" }

                    val scoreResult = RepoInfoRepository().queryByPackages(packages)
                    LogUtils2.printLazy("ReScanUtil"){ "ReScan get callback scores result = $scoreResult" }
                    // Keeps a record when its path is null, blank or missing on disk. For example,
                    // a path of "" is kept and an existing file is dropped. Records kept without a
                    // package name are then removed by mapNotNull.
                    tempResultList = scoreResult?.filter {
                        val path = it.path
                        val exit:Boolean =  if(!path.isNullOrBlank()){
                            val result = File(path).exists()
                            if(!result)  LogUtils2.printLine("isFileExit  path :$path" + " exist:$result ")
                            result
                        }else {
                            LogUtils2.printLine("isFileExit  path  isNullOrBlank ")
                            false
                        }
                       // Inverted so that the filter keeps only records whose file is gone.
                       !exit
                    }?.mapNotNull {
                        it.packageName
                    }

                    // Measures only the lookup block above, not the scans that follow.
                    val costTime = System.currentTimeMillis() - startTime
                    LogUtils2.printLazy("ReScanUtil"){"Scan information end,cost time = $costTime"}
                }

                // 重新扫描本地文件缺失的包
                tempResultList?.let {
                    LogUtils2.printLazy("ReScanUtil"){"ReScan pkg result = $it"}
                    Scanner
                    // Only packages whose stored file was missing are rescanned here.
                    Scanner.scanPackages(it.toSet(), true)
                }?:LogUtils2.printLazy("ReScanUtil"){"ReScan result is null,no need"}
                // The full scan runs after the targeted rescans, whether or not any were found.
                Scanner.scanAll()

                // The APK scan is the last step and runs only when its feature is enabled.
                if (ApkScanFeature.isEnabled()) {
                    ApkScanner.scan()
                }
                // The job's result is Unit; callers get no scan outcome back.
                Unit
            }
            5 -> {
                "call notifyFluidChange"
            }
            6 -> {
                AppListHolder.appList
                ArrayList<Any>()
            }
            // Each call returns a new UpdateFlag instance.
            7 -> UpdateFlag()
            8 ->{
                // Both values are read null-safely, so a missing config prints "null" for each in
                // the message.
                val version = ValviNexConfigUpdater.currentConfig?.version
                val whitelistCards = ValviNexConfigUpdater.currentConfig?.whitelistCards
                "[getWhitelistCards] the version is $version, whitelistCards: $whitelistCards"
            }
            9 -> {
                CloudDecisionPointManager.Companion
                "###Step 3: Call Manager invoke Decision"
            }
            10 -> {
                "updatePriorityScore intentList: is empty return"
            }
            else -> {
                BreenoSwitchSettingObserver.Companion
                "notifySubDomainSwitchObserver"
            }
        }
    }

}
