/*
 * Uninstalls one install record in a fixed order. First it marks the record status 3. If no other
 * valid record shares its serviceId, it frees the service space, then the share space, then the
 * permissions. It then deletes the install directory and last the database row. Each step returns
 * a Boolean, and the first failure stops the sequence. A record can therefore stay at status 3
 * with some resources already freed.
 */
package com.garsatia.server.content.servicedeploy.internal

import android.app.Application
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.ums.permission.impl.PermissionStorageImpl
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder
import app.fileutil.FileUtilsKt.deleteByPath
import app.fileutil.ServiceSpaceKt.deleteServiceSpace
import app.install.InstallInfo
import storage.ApkInfoManager

internal class UninstallTask(private val installInfo: InstallInfo) {
    /**
     * The application is fetched when the task is constructed, not when start runs.
     */
    private val application: Application = AppContextHolder.instance.getApplication()
    private val repository = lazy { ApkInfoManager.getInstance() }

    fun start() {
        LogUtils2.info("UninstallTask", "The uninstall task starts")
        // Status 3 must be stored first. deleteInstallInfo later removes the row only if it still
        // reads 3, which detects a reinstall that started meanwhile.
        if (!updateStatus(installInfo)) {
            return
        }
        // 同 serviceId 仍有有效安装时，保留其空间和权限
        if (!hasValidInstallInfoWithSameServiceId()) {
            if (!recycleServiceSpace()) {
                return
            }
            if (!recycleShareSpace()) {
                return
            }
            if (!recyclePermissions(installInfo)) {
                return
            }
        }
        if (!deleteByPath(installInfo.installPath)) {
            LogUtils2.info("UninstallTask", "DeleteFiles failure")
            return
        }
        deleteInstallInfo(installInfo)
    }

    /**
     * 状态为 1 或 2 时改为 3 并写回数据库；写回失败返回 false。
     */
    private fun updateStatus(installInfo: InstallInfo): Boolean {
        val status = installInfo.installStatus
        // Any status other than 1 or 2 counts as already uninstalling, e.g. 0 or 3, and the step
        // continues.
        if (status != 1 && status != 2) {
            LogUtils2.info("UninstallTask", "The installInfo's status already is 3")
            return true
        }
        LogUtils2.info("UninstallTask", "Change the installInfo's status from $status to 3")
        // The in-memory object is changed before the write. If the update touches no rows, the
        // object still holds 3 while the stored row keeps the old status.
        installInfo.installStatus = 3
        if (repository.value.installInfoDao().updateRow(installInfo) <= 0) {
            LogUtils2.info("UninstallTask", "The updateStatus failure")
            return false
        }
        return true
    }

    private fun hasValidInstallInfoWithSameServiceId(): Boolean {
        // Without a serviceId there is nothing to share, so the recycle steps run; each of them
        // treats a null id as done.
        val serviceId = installInfo.serviceId ?: return false
        // getByHash is called with the serviceId; any non-null result counts as a valid sharing
        // record.
        if (repository.value.installInfoDao().getByHash(serviceId) != null) {
            LogUtils2.info("UninstallTask", "There is one valid installInfo owning the same serviceId.")
            return true
        }
        LogUtils2.info("UninstallTask", "There is no more valid installInfo owning the same serviceId.")
        return false
    }

    private fun recycleServiceSpace(): Boolean {
        val serviceId = installInfo.serviceId
        LogUtils2.info("UninstallTask", "deleteServiceSpace in, serviceId = $serviceId.")
        if (serviceId == null) {
            LogUtils2.info("UninstallTask", "no need deleteServiceSpace.")
            return true
        }
        if (!deleteServiceSpace(application, serviceId, "ums_service_space")) {
            LogUtils2.info("UninstallTask", "recycle Service Space failure")
            return false
        }
        return true
    }

    private fun recycleShareSpace(): Boolean {
        val serviceId = installInfo.serviceId
        LogUtils2.info("UninstallTask", "deleteShareSpace in, serviceId = $serviceId.")
        if (serviceId == null) {
            LogUtils2.info("UninstallTask", "no need deleteShareSpace.")
            return true
        }
        // This uses the same helper as the service space, with the share-space name.
        if (!deleteServiceSpace(application, serviceId, "ums_share_space")) {
            LogUtils2.info("UninstallTask", "recycle ShareSpace failure")
            return false
        }
        return true
    }

    private fun recyclePermissions(installInfo: InstallInfo): Boolean {
        LogUtils2.info("UninstallTask", "recyclePermissions in, serviceId = ${installInfo.serviceId}")
        val serviceId = installInfo.serviceId ?: return true
        UmsLogger.info("PermissionHelper", "recycle permissions")
        // Every stored permission key for the service is passed for removal, not just those listed
        // in installInfo.permissions.
        val permissions = PermissionStorageImpl.getPermissions(serviceId).keys
        if (!PermissionStorageImpl.removePermissions(serviceId, permissions.toList())) {
            LogUtils2.info("UninstallTask", "recyclePermissions failure")
            return false
        }
        return true
    }

    /**
     * 仅当数据库中的记录仍为状态 3 时删除；否则说明卸载期间又在安装。
     */
    private fun deleteInstallInfo(installInfo: InstallInfo) {
        // The row is re-read by hash, so the decision uses the stored status rather than this
        // task's copy. A missing row also skips deletion.
        val storedInfo = repository.value.installInfoDao().getByUrl(installInfo.hash)
        if (storedInfo != null && storedInfo.installStatus == 3) {
            LogUtils2.info("UninstallTask", "Delete installInfo success")
            repository.value.installInfoDao().deleteRow(storedInfo)
            return
        }
        LogUtils2.info("UninstallTask", "Installing while uninstalling")
    }
}
