/*
 * Runs as a suspend function that loads service info from bundled assets through
 * ServiceInfoUpdater and, when that fails, clears cloud entities and chooses between retrying the
 * assets load and keeping the stored rows; the scope argument is not used.
 */
package com.garsatia.server.content.scan.updater

import context.AppContextHolder

import cloud.CloudEntityManager

import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.support.ServiceIdResolver

import kotlinx.coroutines.CoroutineScope

// Loads the assets config, falls back to the stored data on failure and always calls onFinish afterwards
internal class ServiceInfoUpdaterLoadAssetsConfigClosure(
    private val onFinish: () -> Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val isSuccess = ServiceInfoUpdater.updateFromAssets()
        if (!isSuccess) {
            LogUtils2.i("ServiceInfoUpdater", "loadAssetsConfig failed")
            CloudEntityManager.clear()
            // check table data whether is empty
            val localServiceInfos = ServiceIdResolver().serviceInfoDao.getAllServices()
            // The load is retried only when the database holds no services; with existing rows the
            // outcome counts as success because the stored data stays in use.
            val assetsSuc = if (localServiceInfos.isEmpty()) {
                LogUtils2.i("ServiceInfoUpdater", "checkAssertUpdate localServiceInfos isEmpty")
                val recheckResult = ServiceInfoUpdater.updateFromAssets()
                LogUtils2.i("ServiceInfoUpdater", "checkAssertUpdate recheck result:$recheckResult")
                recheckResult
            } else {
                LogUtils2.i("ServiceInfoUpdater", "checkAssertUpdate use last datas")
                true
            }
            // Sent after every failed first load, with info recording whether the retry or the
            // stored data succeeded.
            TrackUtil.trackEvent(
                AppContextHolder.context, "static_manager_error",
                mapOf("info" to assetsSuc.toString(), "reason" to "loadAssetsConfig error")
            )
        }
        onFinish.invoke()
    }
}
