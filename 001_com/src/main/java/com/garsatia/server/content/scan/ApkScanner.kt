package com.garsatia.server.content.scan

import android.content.Intent
import android.content.pm.PackageManager
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PackageUtils
import config.ConfigManager
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.pkg.PackageInfo2
import app.service.entity.ApkServiceEntity

object ApkScanner {

    /**
     * Runs on a new scope each call; concurrent scans are not serialised and may interleave their
     * database writes.
     */
    fun scan() {
        CoroutineScope(ExecutorProvider.getGovernDefaultDispatcher()).launch {
            logScanStart("all")
            val scanInfoList = querySeedlingProviders(pkgName = null)
            val capabilitiesPath = scanProviderInfos(scanInfoList)
            val capabilities = loadCapabilities(capabilitiesPath)
            LogUtils2.logInfo("USIP-ApkScanner", "capabilities  = $capabilities")
            val scanList = flattenCapabilities(capabilities)
            LogUtils2.logInfo("USIP-ApkScanner", "scanList = $scanList")

            val insertList = mutableSetOf<ApkServiceEntity>()
            val deleteList = mutableListOf<String>()
            val updateList = mutableSetOf<ApkServiceEntity>()
            // Forced update, so every scanned entry already stored is rewritten regardless of
            // change; the per-package scan below passes false.
            diffScanResults(
                scanResults = scanList, insertList = insertList, deleteList = deleteList,
                updateList = updateList, isForceUpdate = true
            )
            // Deletes run before inserts, so a key that is removed and then re-added in one pass
            // ends up present. If apkInfoDao is null, all three writes are skipped and the counts
            // log as null.
            val deleted = ConfigManager.getInstance().apkInfoDao?.delete(deleteList)
            LogUtils2.logInfo("USIP-ApkScanner", "delete: $deleteList ,delete count:$deleted")
            val inserted = ConfigManager.getInstance().apkInfoDao?.insert(insertList.toList())
            LogUtils2.logInfo("USIP-ApkScanner", "insert: ${insertList.map { it.key }} ,insert count:${inserted?.asList()}")
            val updated = ConfigManager.getInstance().apkInfoDao?.update(updateList.toList())
            LogUtils2.logInfo("USIP-ApkScanner", "update: ${updateList.map { it.key }} ,updateCount:$updated")
        }
    }

    fun deleteOrUpdateCapabilities(pkgName: String, add: Boolean) {
        CoroutineScope(ExecutorProvider.getGovernDefaultDispatcher()).launch {
            LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities $pkgName: $add" }
            // Removal drops rows from the DAO immediately; adding or updating goes through
            // scanPkg, which may skip when nothing changed.
            if (!add) {
                val keyList = mutableListOf<String>()
                val allKey = ConfigManager.getInstance().apkInfoDao?.all
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities $allKey" }
                allKey?.forEach {
                    // Matching uses contains, so every entry whose package name includes pkgName
                    // as a substring is deleted, not only exact matches.
                    if (it.packageName.contains(pkgName)) {
                        keyList.add(it.key)
                    }
                }
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities keyList $keyList" }
                val deleteCount = ConfigManager.getInstance().apkInfoDao?.delete(keyList)
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities deleteCount $deleteCount" }
                // The stored package row is keyed by the package name followed by "USIP-", the
                // same form scanPkg queries, so it must be removed here or the next scan would see
                // the old version and skip.
                val deleteCountByPackageName = apkInfoManager.dao.deleteByPackageName("${pkgName}USIP-")
                LogUtils2.logd("USIP-ApkScanner") { "deleteOrUpdateCapabilities deleteCountByPackageName $deleteCountByPackageName" }
            } else {
                scanPkg(pkgName)
            }
        }
    }

    fun scanPkg(pkgName: String) {
        CoroutineScope(ExecutorProvider.getGovernDefaultDispatcher()).launch {
            // Collect the installed packages that expose a seedling content provider
            val packageInfoList = mutableListOf<PackageInfo2>()
            val intent = Intent("com.oplus.seedling.action.SEEDLING_SERVICE")
            intent.setPackage(pkgName)
            AppContextHolder.application.packageManager
                .queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
                .map {
                    val packageName = it.providerInfo.applicationInfo.packageName
                    val updateTime = PackageUtils.getUpdateTime(AppContextHolder.application, packageName)
                    val versionCode = PackageUtils.getVersionCode(AppContextHolder.application, packageName, false)
                    val versionName = PackageUtils.getVersionName(AppContextHolder.application, packageName)
                    // queryIntentContentProviders returns one entry per provider, so a package
                    // with several seedling providers would be added twice without this check.
                    if (packageInfoList.firstOrNull { info -> info.packageName == packageName } == null) {
                        packageInfoList.add(PackageInfo2(packageName, emptyList(), updateTime, versionCode, versionName))
                    }
                }

            // The intent is limited to pkgName, so this yields that package or null when it
            // exposes no seedling provider.
            val packageInfo =
                packageInfoList.firstOrNull {
                    it.packageName == pkgName
                }
            LogUtils2.logInfo("USIP-ApkScanner", "scanPkg: info= $packageInfo")

            val apkInfo = apkInfoManager.dao.queryByPackageName("${pkgName}USIP-")
            LogUtils2.logInfo("USIP-ApkScanner", "scanPkg: apkInfo= $apkInfo")

            // A change in update time, version code or version name triggers a rescan; if either
            // side is null (package gone or never stored) the fields compare unequal unless both
            // are null, so a package with no provider and no stored row is skipped.
            val isPackageInfoChanged =
                packageInfo?.updateTime != apkInfo?.updateTime ||
                    packageInfo?.versionCode != apkInfo?.versionCode ||
                    packageInfo?.versionName != apkInfo?.versionName
            if (!isPackageInfoChanged) {
                LogUtils2.debug("ApkScanner", "scanPkg, packageInfo is not changed!")
                return@launch
            }

            logScanStart(pkgName)
            val scanInfoList = querySeedlingProviders(pkgName = pkgName)
            LogUtils2.logd("USIP-ApkScanner") { "scanInfoList $scanInfoList" }
            val capabilitiesPath = scanProviderInfos(scanInfoList)
            LogUtils2.logd("USIP-ApkScanner") { "capabilitiesPath $capabilitiesPath" }
            val capabilities = loadCapabilities(capabilitiesPath)
            val scanList = flattenCapabilities(capabilities)

            val insertList = mutableSetOf<ApkServiceEntity>()
            val deleteList = mutableListOf<String>()
            val updateList = mutableSetOf<ApkServiceEntity>()
            diffScanResults(
                scanResults = scanList, insertList = insertList, deleteList = deleteList,
                updateList = updateList, isForceUpdate = false
            )
            val deleted = ConfigManager.getInstance().apkInfoDao?.delete(deleteList)
            LogUtils2.logInfo("USIP-ApkScanner", "delete: $deleteList ,delete count:$deleted")
            val inserted = ConfigManager.getInstance().apkInfoDao?.insert(insertList.toList())
            LogUtils2.logInfo("USIP-ApkScanner", "insert: ${insertList.map { it.key }} ,insert count:${inserted?.asList()}")
            val updated = ConfigManager.getInstance().apkInfoDao?.update(updateList.toList())
            LogUtils2.logInfo("USIP-ApkScanner", "update: ${updateList.map { it.key }} ,updateCount:$updated")
        }
    }
}
