/*
 * Removes unused service packages and returns one Boolean per input, in input order. For each
 * entry it sets the repository row to status 3, deregisters the service when AccessUtil is not
 * enabled, and deletes the subscribed cards' overview directories and card rows when no repository
 * row is found by the service's package name. It then deletes the package file and finally the
 * repository row. The first step that fails gives false and skips the remaining steps for that
 * entry. pendingCallback is consulted for every entry and reset at most once, after the whole
 * list.
 */
package com.garsatia.server.content.servicedeploy

import com.oplus.ums.card.common.variable.PropertyValueSupplier
import storage.ApkInfoManager
import context.AppContextHolder
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheCheckLambda as CacheMessageSupplier
import com.oplus.garsatia.ums.cardservice.valueobject.policy.DeferredMessageSupplier
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.util.ResultCallback
import app.fileutil.FileUtilsKt
import repository.RepositoryManager
import nordevia.service.ServiceRegisterMgr
import com.garsatia.server.repository.util.CardConfigDao
import nordevia.service.ServiceRemovalTask as ServiceTimeoutTask

object UpkRemover {
    /**
     * This is an optional hook. onCheck runs for every entry, and a single true answer makes
     * onReset run once after all entries; it never stops a removal.
     */
    var pendingCallback: ResultCallback? = null

    val cacheManagerLazy = lazy { ServiceRegisterMgr.repository }

    fun removeUpks(uselessUpks: List<RepoInfo>): List<Boolean> {
        var needReset = false
        val list = uselessUpks.map { upk ->
            val packageName = upk.serviceId
            val callback = pendingCallback
            if (callback != null && callback.onCheck(packageName)) {
                needReset = true
            }
            AppContextHolder.getContext()
            val apkInfoManagerLazy = lazy(PropertyValueSupplier(7))

            LogUtils.info("RemoveTask", "The remove task starts repoInfo = $upk")
            val status = upk.status
            // If the status update changes no row, the entry yields false before anything is
            // deleted.
            if (status == null || status != 3) {
                upk.status = 3
                if ((apkInfoManagerLazy.value as ApkInfoManager).repoInfoService().dao.update(upk) <= 0) {
                    LogUtils.debug("RemoveTask", { "updateStatus fail, repoInfo = $upk" })
                    LogUtils.error("RemoveTask", "setResult fail")
                    return@map false
                }
            }
            val serviceId = upk.serviceId
            if (serviceId != null) {
                // The registration count is only logged.
                val exists = ServiceRegisterMgr.repository.entityCache.countByServiceId(serviceId) > 0
                LogUtils.debug("ServiceRegisterMgr", { "removeService $serviceId from the register: $exists" })
                // With AccessUtil disabled, a removal task is scheduled on fluidTimer to run after
                // 60000 ms (60 s) and is kept in pendingTasks under the serviceId, while the
                // service is dropped from the service cache right away.
                if (!AccessUtil.isEnabled()) {
                    LogUtils.debug("ServiceRegisterMgr", { "removeService $serviceId through the service client" })
                    ServiceTimeoutTask(serviceId).apply {
                        ServiceRegisterMgr.fluidTimer.schedule(this, 60000L)
                        ServiceRegisterMgr.pendingTasks.put(serviceId, this)
                    }
                    RepositoryManager.getInstance()
                    RepositoryManager.getServiceCache().removeService(serviceId)
                }
            }

            // Delete the user data of the service's cards when no repo entry of the service is left
            val cardInfoRepoList =
                (apkInfoManagerLazy.value as ApkInfoManager).cardInfoService().dao.getCardsByServiceId(serviceId).orEmpty()
            if (serviceId != null && cardInfoRepoList.isNotEmpty()) {
                val installInfo = (apkInfoManagerLazy.value as ApkInfoManager).repoInfoService().dao.getByPackageName(serviceId)?.firstOrNull()
                if (installInfo == null) {
                    val count = (apkInfoManagerLazy.value as ApkInfoManager).cardInfoService().dao.getCardsByServiceId(serviceId).orEmpty().size
                    // result starts true only when a second read of the card count matches the
                    // first, e.g. 3 and 3.
                    var result = count == cardInfoRepoList.size
                    cardInfoRepoList.forEach { repoInfo ->
                        if (repoInfo.canSubscribed == 1) {
                            LogUtils.debug("RemoveTask", DeferredMessageSupplier(repoInfo, 6))
                            // Because of &&, once result is false the remaining overview
                            // directories are not deleted. Cards whose canSubscribed is not 1 are
                            // only logged.
                            result = result && FileUtilsKt.deleteByPath(
                                CardResourceHelper.getOverviewDirPath(
                                    AppContextHolder.getApplication(),
                                    repoInfo.size,
                                    repoInfo.serviceId
                                )
                            )
                        } else {
                            LogUtils.debug("RemoveTask", CacheMessageSupplier(repoInfo, 3))
                        }
                    }
                    // A failure here returns false while the card rows, the package file and the
                    // repository row are still in place.
                    if (!result) {
                        LogUtils.error("RemoveTask", "removeCardResult fail")
                        return@map false
                    }
                    (apkInfoManagerLazy.value as ApkInfoManager).cardInfoService().dao.deleteCardsByServiceId(serviceId)
                    // and its seedling rows, which its registration wrote and the catalogue's services lists
                    CardConfigDao().deleteSeedlingsByServiceId(serviceId)
                }
            }
            // If the file delete fails, the repository row is kept, now with status 3.
            if (!FileUtilsKt.deleteByPath(upk.path)) {
                LogUtils.info("RemoveTask", "DeleteFiles failure")
                LogUtils.error("RemoveTask", "removeUpkResult fail")
                return@map false
            }
            if ((apkInfoManagerLazy.value as ApkInfoManager).repoInfoService().dao.delete(upk) <= 0) {
                LogUtils.error("RemoveTask", "removeUpkResult fail")
                return@map false
            }
            return@map true
        }
        // onReset runs only after every entry has been processed.
        return list.toList().run {
            if (needReset) {
                pendingCallback?.onReset()
            }
            this
        }
    }
}
