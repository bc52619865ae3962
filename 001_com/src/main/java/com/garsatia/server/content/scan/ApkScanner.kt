/*
 * Keeps the stored seedling service entries in step with installed packages. scan rebuilds them
 * from all packages, scanPkg from a single one, and deleteOrUpdateCapabilities either removes one
 * package's entries or hands off to scanPkg. Each scan path queries providers, resolves capability
 * paths, loads and flattens the capabilities, and sorts them into insert, delete and update
 * collections. It then applies those to SafeServiceInfoRepository in delete, insert, update order.
 * Every public method launches a fresh coroutine on the govern default dispatcher and returns at
 * once, so callers cannot wait for completion.
 */
package com.garsatia.server.content.scan

import android.content.Intent
import android.content.pm.PackageManager
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import app.repository.dao.SafeServiceInfoRepository
import com.garsatia.server.common.utils.getPkgUpdateTime
import com.garsatia.server.common.utils.getPkgVersionCode
import com.garsatia.server.common.utils.getPkgVersionName
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.pkg.PackageInfo2
import app.service.entity.ApkServiceEntity

object ApkScanner {

    fun scan() {
        // The scope is created and then dropped, so no caller can cancel this work. Its results
        // show up only in the logs and the repository.
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            genScannerLog("all")
            val scanInfoList = querySeedlingProviders(packageName = null)
            val capabilitiesPath = scanProviderInfos(scanInfoList)
            val capabilities = loadCapabilities(capabilitiesPath)
            LogUtils2.logInfo("USIP-ApkScanner", "capabilities  = $capabilities")
            val scanList = flattenCapabilities(capabilities)
            LogUtils2.logInfo("USIP-ApkScanner", "scanList = $scanList")

            // The sets drop entities that compare equal and keep the order in which they were
            // added, while the delete list is a plain list that keeps duplicates.
            val insertList = LinkedHashSet<ApkServiceEntity>()
            val deleteList = ArrayList<String>()
            val updateList = LinkedHashSet<ApkServiceEntity>()
            // The three collections are filled in place. The last argument is true for this full
            // scan and false in scanPkg.
            diffScanResults(
                scanList, insertList, deleteList,
                updateList, true
            )
            // Deletes run before inserts, so a key that is removed and then re-added in one pass
            // ends up present.
            val deleted = SafeServiceInfoRepository().deleteAll(deleteList)
            LogUtils2.logInfo("USIP-ApkScanner", "delete: $deleteList ,delete count:$deleted")
            val inserted = SafeServiceInfoRepository().insertAll(insertList.toMutableList())
            LogUtils2.logInfo("USIP-ApkScanner", "insert: ${insertList.map { it.key }} ,insert count:${inserted?.asList()}")
            val updated = SafeServiceInfoRepository().updateAll(updateList.toMutableList())
            LogUtils2.logInfo("USIP-ApkScanner", "update: ${updateList.map { it.key }} ,updateCount:$updated")
        }
    }

    fun deleteOrUpdateCapabilities(pkgName: String, add: Boolean) {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities $pkgName: $add" }
            // With add false, the package's entries are removed without any rescan. With add true,
            // the work goes to scanPkg, which launches yet another coroutine.
            if (!add) {
                val keyList = ArrayList<String>()
                // Every stored service is loaded and filtered in memory. A null result leaves
                // keyList empty, so deleteAll receives an empty list.
                val allKey = SafeServiceInfoRepository().getAllApkServices()
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities $allKey" }
                allKey?.forEach {
                    // Only entries whose package name equals pkgName exactly are deleted.
                    if (it.packageName == pkgName) {
                        keyList.add(it.key)
                    }
                }
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities keyList $keyList" }
                val deleteCount = SafeServiceInfoRepository().deleteAll(keyList)
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities deleteCount $deleteCount" }
                // The per-package record is addressed by the package name followed by USIP-, the
                // same key that scanPkg reads for its change check.
                val deleteCountByPackageName = apkInfoManager.value.deleteByPackageName("${pkgName}USIP-")
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities deleteCountByPackageName $deleteCountByPackageName" }
            } else {
                scanPkg(pkgName)
            }
        }
    }

    fun scanPkg(pkgName: String) {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch {
            // Collect the installed packages that expose a seedling content provider
            val packageInfoList = mutableListOf<PackageInfo2>()
            // setPackage limits the query to providers inside pkgName.
            val intent = Intent("com.oplus.seedling.action.SEEDLING_SERVICE")
            intent.setPackage(pkgName)
            AppContextHolder.application.packageManager
                .queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
                .map {
                    val packageName = it.providerInfo.applicationInfo.packageName
                    val updateTime = AppContextHolder.application.getPkgUpdateTime(packageName)
                    val versionCode = AppContextHolder.application.getPkgVersionCode(packageName, false)
                    val versionName = AppContextHolder.application.getPkgVersionName(packageName)
                    // A package with several matching providers would otherwise be added once per
                    // provider. This check keeps only the first one.
                    if (packageInfoList.firstOrNull { info -> info.packageName == packageName } == null) {
                        packageInfoList.add(PackageInfo2(packageName, emptyList(), updateTime, versionCode, versionName))
                    }
                }

            val packageInfo =
                packageInfoList.firstOrNull {
                    it.packageName == pkgName
                }
            LogUtils2.logInfo("USIP-ApkScanner", "scanPkg: info= $packageInfo")

            val apkInfo = apkInfoManager.value.getByPackageName("${pkgName}USIP-")
            LogUtils2.logInfo("USIP-ApkScanner", "scanPkg: apkInfo= $apkInfo")

            // A difference in any of the three fields counts as a change. Example: a stored
            // versionCode of 5 and an installed one of 6 give true, and the package is rescanned.
            // If the package is not found and nothing is stored, both sides are null. Every
            // comparison is then equal, and the method returns without scanning.
            val isPackageInfoChanged =
                packageInfo?.updateTime != apkInfo?.updateTime ||
                    packageInfo?.versionCode != apkInfo?.versionCode ||
                    packageInfo?.versionName != apkInfo?.versionName
            if (!isPackageInfoChanged) {
                LogUtils2.debug("ApkScanner", "scanPkg, packageInfo is not changed!")
                return@launch
            }

            genScannerLog(pkgName)
            val scanInfoList = querySeedlingProviders(packageName = pkgName)
            LogUtils2.logd("USIP-ApkScanner") { "scanInfoList $scanInfoList" }
            val capabilitiesPath = scanProviderInfos(scanInfoList)
            LogUtils2.logd("USIP-ApkScanner") { "capabilitiesPath $capabilitiesPath" }
            val capabilities = loadCapabilities(capabilitiesPath)
            val scanList = flattenCapabilities(capabilities)

            val insertList = LinkedHashSet<ApkServiceEntity>()
            val deleteList = ArrayList<String>()
            val updateList = LinkedHashSet<ApkServiceEntity>()
            diffScanResults(
                scanList, insertList, deleteList,
                updateList, false
            )
            // The same delete, insert, update order used in scan applies here.
            val deleted = SafeServiceInfoRepository().deleteAll(deleteList)
            LogUtils2.logInfo("USIP-ApkScanner", "delete: $deleteList ,delete count:$deleted")
            val inserted = SafeServiceInfoRepository().insertAll(insertList.toMutableList())
            LogUtils2.logInfo("USIP-ApkScanner", "insert: ${insertList.map { it.key }} ,insert count:${inserted?.asList()}")
            val updated = SafeServiceInfoRepository().updateAll(updateList.toMutableList())
            LogUtils2.logInfo("USIP-ApkScanner", "update: ${updateList.map { it.key }} ,updateCount:$updated")
        }
    }
}
