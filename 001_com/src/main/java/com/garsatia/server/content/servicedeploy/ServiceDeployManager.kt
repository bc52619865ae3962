/*
 * Deploys service packages and hands out their install directories. resolve passes a package to a
 * deploy task or a resolve task. getUpkInstallPath finds the install row, checks the repository
 * entry for a newer version, and then either returns the existing directory or falls back to
 * startInstall. startInstall unpacks the repository file into a new timestamped directory, records
 * it in the install table, brings the stored permissions in line with the ones the package
 * declares, and queues a CacheCleanupTask. The installing set is shared state: startInstall adds a
 * hash before unpacking and removes it afterwards, and the cleanup task reads it.
 */
package com.garsatia.server.content.servicedeploy

import androidx.window.embedding.ClientTaskSupplier
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CardLazyValueSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.ServiceInfoLambda
import storage.ApkInfoManager
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.ums.common.utils.CommonUtils2
import com.oplus.ums.permission.impl.PermissionConfig
import com.oplus.ums.permission.impl.PermissionHelper
import com.oplus.ums.permission.impl.PermissionStorageImpl as PermissionStore
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicedeploy.internal.InstallInfoParser
import executor.ExecutorProvider
import deploy.PackageDeployTask
import app.UpkResolveTask
import app.fileutil.FileUtilsKt
import app.install.InstallInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.pkg.PackageInfo2
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService

object ServiceDeployManager {
    /**
     * Each lazy is resolved on first use and cast at every call site. This one serves the
     * install-row lookups and the permission read-back.
     */
    val apkInfoManagerLazy = lazy(CardLazyValueSupplier(4))
    /**
     * Holds the hashes of packages that startInstall is unpacking at the moment; CacheCleanupTask
     * receives this set.
     */
    val installingSetLazy = lazy(ServiceInfoLambda(3))
    /**
     * Each startInstall that finds a repository entry submits one CacheCleanupTask here.
     */
    val executorLazy = lazy { ExecutorProvider.singleExecutor }

    /**
     * 服务安装
     */
    fun resolve(
        packageInfo: PackageInfo2,
        isSingleFile: Boolean
    ) {
        // An empty package name is rejected before any task is created.
        if (packageInfo.packageName.isEmpty()) {
            LogUtils.error("ServiceDeployManager", "resolve. packageName is empty then exit.")
            return
        }
        // A single-file package always goes to PackageDeployTask with refresh(true), even when it
        // is the host app's own package.
        if (isSingleFile) {
            PackageDeployTask(packageInfo).apply { refresh(true) }
            return
        }
        // Otherwise the host app's own package goes to UpkResolveTask and any other package goes
        // to PackageDeployTask, both with refresh(false).
        val packageName = AppContextHolder.getContext().packageName
        if (packageInfo.packageName == packageName) {
            UpkResolveTask(packageInfo).apply { refresh(false) }
        } else {
            PackageDeployTask(packageInfo).apply { refresh(false) }
        }
    }

    /**
     * Returns the install directory for a service. It reuses an existing install when the
     * directory still exists and the repository has no newer version; otherwise it installs
     * through startInstall, and a null result comes from that install.
     */
    fun getUpkInstallPath(
        versionCode: Long?,
        serviceId: String
    ): String? {
        LogUtils.info("ServiceDeployManager", "getInstallPathById. serviceId=$serviceId versionCode=$versionCode")
        // A positive versionCode selects the row by version and serviceId. A null, zero or
        // negative value falls back to using serviceId as the hash, e.g. versionCode 0 calls
        // getByHash(serviceId).
        val installInfo = if (versionCode != null && versionCode > 0) {
            (apkInfoManagerLazy.value as ApkInfoManager).installInfoDao().getByServiceAndName(versionCode, serviceId)
        } else {
            (apkInfoManagerLazy.value as ApkInfoManager).installInfoDao().getByHash(serviceId)
        }
        if (installInfo == null) {
            LogUtils.info("ServiceDeployManager", "The installInfo (serviceId=$serviceId) is null, start to install")
            return this.startInstall(versionCode, serviceId)
        } else {
            LogUtils.info("ServiceDeployManager", "The installInfo (serviceId=$serviceId) exist, check update")
            // runBlocking keeps this method synchronous, so the calling thread waits until the
            // suspend query returns.
            val repoInfo = runBlocking { queryUpkInstallPathRepoInfo(serviceId, versionCode) }
            // Without a repository entry no version check is possible. An existing directory is
            // therefore reused as it is, and only a missing path or directory triggers a
            // reinstall.
            if (repoInfo == null) {
                LogUtils.info("ServiceDeployManager", "The upk in RepoInfo (serviceId=$serviceId) is not available")
                if (installInfo.installPath == null) {
                    LogUtils.info("ServiceDeployManager", "checkInstallFileExist, installInfo.installPath is null")
                } else if (File(installInfo.installPath!!).exists()) {
                    // On reuse, lastUsedTime is stamped and the row is written back before the
                    // path is returned.
                    installInfo.lastUsedTime = System.currentTimeMillis()
                    (apkInfoManagerLazy.value as ApkInfoManager).installInfoDao().updateRow(installInfo)
                    // apply returns installPath unchanged; the tracking upload is launched but not
                    // awaited.
                    return installInfo.installPath.apply { uploadGetUpkDeployTrack(this, installInfo.serviceId) }
                }

                LogUtils.warn("ServiceDeployManager", "not find install file,need restart install serviceId=$serviceId")
                return this.startInstall(versionCode, serviceId)
            }
            // A newer repository version forces a reinstall, e.g. repository version 5 over
            // installed version 3. An equal version, a null repository version or a null installed
            // version falls through to reuse.
            repoInfo.versionCode?.let {
                val installedVersionCode = installInfo.versionCode
                if (installedVersionCode != null && it > installedVersionCode) {
                    LogUtils.info("ServiceDeployManager", "Need to update the installPackage (serviceId=$serviceId)")
                    return this.startInstall(versionCode, serviceId)
                }
            }
            LogUtils.info("ServiceDeployManager", "Return the address directly (serviceId=$serviceId)")
            // This is the same reuse check as in the branch above: a null path or a deleted
            // directory leads to a reinstall.
            if (installInfo.installPath == null) {
                LogUtils.info("ServiceDeployManager", "checkInstallFileExist, installInfo.installPath is null")
            } else if (File(installInfo.installPath!!).exists()) {
                installInfo.lastUsedTime = System.currentTimeMillis()
                (apkInfoManagerLazy.value as ApkInfoManager).installInfoDao().updateRow(installInfo)
                return installInfo.installPath.apply { uploadGetUpkDeployTrack(this, installInfo.serviceId) }
            }
            LogUtils.warn("ServiceDeployManager", "not find install file,need restart install serviceId=$serviceId")
            return this.startInstall(versionCode, serviceId)
        }
    }

    /**
     * Installs the repository entry for serviceId and returns the new install directory. It
     * returns null when there is no entry, the package file is missing, unzipping fails, the row
     * update changes nothing or an exception is thrown.
     */
    fun startInstall(
        versionCode: Long?,
        serviceId: String
    ): String? {
        var resultPath: String? = null
        val repoInfo = runBlocking { queryStartInstallRepoInfo(serviceId, versionCode) }
        if (repoInfo == null) {
            LogUtils.info("ServiceDeployManager", "There is no valid item in RepoInfo (serviceId=$serviceId)")
        } else {
            (installingSetLazy.value as MutableSet<String?>).add(repoInfo.hash)
            LogUtils.info("ServiceDeployManager", "Start install")
            // A separate lazy ApkInfoManager, local to this call, serves the install-row writes
            // below.
            val installManagerLazy = lazy(ClientTaskSupplier(8))
            LogUtils.info("InstallTask", "The UPK Install starts")
            val path = repoInfo.path
            // The package file needs a path that is non-null, not blank and exists; otherwise
            // nothing is unpacked and the result stays null.
            if (path != null && !path.isBlank() && File(path).exists()) {
                val currentTimeMillis = System.currentTimeMillis()
                // Each attempt gets a new directory, e.g. hash abc at time 1000 gives installPath
                // + abc_1000. The user data directory depends only on the hash, so reinstalls of
                // the same hash share it.
                val installPath = DeployPaths.installPath + repoInfo.hash + "_" + currentTimeMillis
                val userDataPath = DeployPaths.userDataPath + repoInfo.hash
                LogUtils.info("InstallTask", "installPath = $installPath  userDataPath = $userDataPath")
                val hash = repoInfo.hash.orEmpty()
                // Only the hash, both paths, the constant 1 and the two timestamps are set here.
                // parseConfig later receives this same object before the second updateRow stores
                // it.
                val installInfo = InstallInfo(
                    hash, null, null, null, null, null, null, null, null, null,
                    installPath, userDataPath, 1, currentTimeMillis, currentTimeMillis
                )
                // The row is written before unpacking. If a row already exists for the hash, its
                // old install directory is deleted and the row is overwritten; otherwise a new row
                // is inserted.
                val existingInfo = (installManagerLazy.value as ApkInfoManager).installInfoDao()
                    .getByUrl(hash)
                if (existingInfo == null) {
                    (installManagerLazy.value as ApkInfoManager).installInfoDao().insertAndGetId(installInfo)
                } else {
                    FileUtilsKt.deleteByPath(existingInfo.installPath)
                    (installManagerLazy.value as ApkInfoManager).installInfoDao().updateRow(installInfo)
                }
                var installResult: String? = null
                try {
                    // Any exception removes the partial install directory and leaves the result
                    // null.
                    if (FileUtilsKt.unzipFile(File(path), installPath)) {
                        InstallInfoParser.parseConfig(installInfo, installPath)
                        LogUtils.info("InstallTask", "The get result installInfo = $installInfo \nhash = $hash")
                        installResult =
                            if ((installManagerLazy.value as ApkInfoManager).installInfoDao().updateRow(installInfo) > 0) {
                                LogUtils.info("InstallTask", "update db success")
                                File(userDataPath).mkdirs()
                                installPath
                            } else {
                                LogUtils.info("InstallTask", "update db failure")
                                FileUtilsKt.deleteByPath(installPath)
                                null
                            }
                    } else {
                        LogUtils.info("InstallTask", "unZip fails")
                    }
                } catch (e: Exception) {
                    LogUtils.error("InstallTask", "install failed. reason: ${e.message}")
                    FileUtilsKt.deleteByPath(installPath)
                } finally {
                    LogUtils.info(
                        "InstallTask",
                        "install resultPath: $installResult It costs ${System.currentTimeMillis() - currentTimeMillis}ms"
                    )
                }
                resultPath = installResult
            } else {
                LogUtils.info("InstallTask", "The file does not exist")
            }

            // Grant the permissions declared by the newly installed package
            if (resultPath != null) {
                val permissions = ArrayList<String>()
                // The permission list is read back by serviceId from a comma-separated column,
                // e.g. "a,b" gives [a, b]. A missing row or a null column gives an empty list,
                // which removes every old permission below.
                val installedInfo = (apkInfoManagerLazy.value as ApkInfoManager).installInfoDao()
                    .getByHash(serviceId)
                if (installedInfo != null) {
                    val permissionText = installedInfo.permissions
                    if (permissionText != null) {
                        permissions.addAll(permissionText.split(","))
                    }
                }
                LogUtils.info("ServiceDeployManager", "getPermissions. serviceId=$serviceId, result=$permissions")
                UmsLogger.debug("PermissionHelper", "update permission.")
                // An invalid serviceId leaves the stored permissions untouched.
                if (!CommonUtils2.isServiceIdValid(serviceId)) {
                    UmsLogger.debug("PermissionHelper", "illegal serviceId!")
                } else {
                    val oldPermissions = PermissionStore.getPermissions(serviceId).keys.toList()
                    UmsLogger.debug("PermissionHelper", "oldPermission: $oldPermissions, newPermission: $permissions")
                    // Only the difference is applied: old [A, B] and new [B, C] remove A and then
                    // process C alone. If the removal returns false, no new permission is added.
                    if (PermissionStore.removePermissions(serviceId, oldPermissions.minus(permissions.toSet()))) {
                        UmsLogger.debug("PermissionHelper", "recycle old permission success.")
                        for (permission in permissions.minus(oldPermissions.toSet())) {
                            UmsLogger.debug("PermissionHelper", "init permission.")
                            // Each new valid permission is first saved with 0. Those whose stored
                            // value is not -1 are then saved again with 8, unless levelMap marks
                            // them DANGEROUS, in which case they keep the 0.
                            if (PermissionHelper.isValidPermission(serviceId, permission)) {
                                UmsLogger.debug("PermissionHelper", "check parameter validity success, init permission")
                                PermissionStore.savePermission(0, serviceId, permission)
                            }
                            UmsLogger.debug("PermissionHelper", "request permission.")
                            if (PermissionHelper.isValidPermission(serviceId, permission)
                                && PermissionStore.getPermission(serviceId, permission) != -1
                            ) {
                                UmsLogger.debug(
                                    "PermissionHelper",
                                    "check parameter validity success, request urt permission"
                                )
                                UmsLogger.debug("PermissionHelper", "request urt permission")
                                val level = PermissionConfig.levelMap[permission]
                                if (level != null && level == PermissionConfig.Level.DANGEROUS) {
                                    UmsLogger.debug(
                                        "PermissionHelper",
                                        "permission is dangerous, request urt permission"
                                    )
                                    continue
                                }
                                UmsLogger.debug("PermissionHelper", "permission is normal, request urt permission")
                                PermissionStore.savePermission(8, serviceId, permission)
                            }
                        }
                    }
                }
            }
            (installingSetLazy.value as MutableSet<String?>).remove(repoInfo.hash)
            (executorLazy.value as ExecutorService).execute(CacheCleanupTask())
            uploadGetUpkDeployTrack(resultPath, serviceId)
        }
        // 注，可能为null
        return resultPath
    }

    /**
     * The upload is fire-and-forget on GlobalScope with the cached dispatcher. The fully qualified
     * name targets the package-level function, because the bare name would resolve to this member
     * and call it recursively.
     */
    private fun uploadGetUpkDeployTrack(installPath: String?, serviceId: String?) {
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            com.garsatia.server.content.servicedeploy.uploadGetUpkDeployTrack(installPath, serviceId)
        }
    }
}
