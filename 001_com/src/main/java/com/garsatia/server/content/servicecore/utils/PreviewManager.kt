/*
 * Runs a timed preview session for service-govern content. setPreviewDuration arms a one-shot
 * timer; when it fires, every stored preview result is wiped along with its services, cached
 * entries, cards, files and repo records, the preview whitelist is reset, decision listeners are
 * notified, and developer card config is cleared through a content provider. A rescan follows if
 * serviceInfoDao still finds the id last recorded by setBackData. setBackData records that id and
 * forwards data to the callback set by registerPreviewCallback until release drops it.
 */
package com.garsatia.server.content.servicecore.utils

import android.net.Uri
import androidx.annotation.Keep
import context.AppContextHolder
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.garsatia.server.common.utils.PreviewUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.servicecore.core.IPreviewCallback
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.support.CardInfoRepository
import com.garsatia.server.repository.support.ServiceIdResolver
import com.garsatia.server.repository.util.CardConfigDao
import com.garsatia.server.repository.util.NordeViaUtil
import fileutils.FileDeleteUtils
import app.repository.dao.RepoInfoRepository
import repository.PreviewResultStore
import repository.RepositoryManager
import repository.ServiceGovernStore
import java.util.Timer
import java.util.TimerTask

@Keep
class PreviewManager {
    /**
     * Replaced on each setPreviewDuration and nulled by cancel; the Timer created here is never
     * scheduled.
     */
    private var timer: Timer? = Timer(NAME_PREVIEW)
    private var previewCallback: IPreviewCallback? = null
    private val cardConfigDao: CardConfigDao by lazy { CardConfigDao() }


    /**
     * Written only by setBackData; the timer task and notifyPreview both read it.
     */
    var serviceId: String = ""
        private set

    companion object {
        private const val MILLISECONDS = 1000
        private const val SECONDS = 60
        private const val TAG = "PreviewManager"
        private const val NAME_PREVIEW = "service_govern_preview"
        private const val CONTENT_DELETE =
            "content://com.oplus.garsatia.ums.card.configuration.provider/clearDevCardConfigData"
        private const val METHOD_DELETE = "clearDevCardConfigData"
        /**
         * Synchronized lazy init makes concurrent getInstance callers share one instance.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PreviewManager()
        }

        @JvmStatic
        fun getInstance(): PreviewManager = sharedInstance

    }

    /**
     * Synchronized and cancelling first, so only the latest duration stays armed. The duration is
     * taken as minutes plus one second: for example, 5 gives 5*60*1000+1000 = 301000 ms, computed
     * as Long.
     */
    @Synchronized
    fun setPreviewDuration(duration: Long) {
        LogUtils2.info(TAG, "setPreviewDuration: duration = $duration")
        // A cancelled Timer cannot schedule again, which is why a fresh one is built on the next
        // line.
        cancel()
        timer = Timer(NAME_PREVIEW)
        timer?.schedule(object : TimerTask() {
            override fun run() {
                LogUtils2.info(TAG, "runnable: notifyResultChanged")
                // Clearing runs before notifying, so listeners see the emptied store.
                clear()
                notifyResultChange()
                deleteCardConfig()
                // With a blank id, the rescan check is skipped.
                if (serviceId.isNotBlank()) {
                    if (isWhitelist(serviceId)) {
                        Scanner.scanAll()
                    }
                }
            }

        }, (duration * SECONDS * MILLISECONDS) + MILLISECONDS)
        LogUtils2.info(
            TAG,
            "setPreviewDuration: duration = ${(duration * SECONDS * MILLISECONDS) + MILLISECONDS} ms"
        )
    }

    fun cancel() {
        timer?.also {
            it.cancel()
            timer = null
        }
    }

    fun clear() {
        PreviewResultStore.getInstance()
        // If getAll returns null, nothing is deleted and the store is not cleared, but the
        // whitelist below is still reset.
        PreviewResultStore.getInstance().getAll()?.apply {
            RepositoryManager.getInstance()
            val cache = RepositoryManager.getServiceCache()
            RepositoryManager.getInstance()
            val cardInfoRepository = CardInfoRepository.instance
            RepositoryManager.getInstance()
            val repoInfoRepository = RepoInfoRepository()
            RepositoryManager.getInstance()
            val serviceIdResolver = ServiceIdResolver()
            ServiceGovernStore.getInstance()
            val dao = ServiceGovernStore.getServiceGovernDao()
            // Entries without a serviceId are skipped; each id is removed from every repository
            // one at a time.
            mapNotNull { it.serviceId }.forEach { id ->
                val serviceIdList = listOf(id)
                serviceIdResolver.serviceInfoDao.deleteServices(serviceIdList)
                cache.removeService(id)
                dao.deletePreviewResult(id)
                FileDeleteUtils.deleteFile(NordeViaUtil.getServiceDirPath(id))
                cardInfoRepository.deleteCards(id)
                // Files are deleted before deleteByServiceId removes the records that hold their
                // paths. The lookup uses the service id as a package name.
                repoInfoRepository.getByPackageName(id)?.forEach { repoInfo ->
                    FileDeleteUtils.deleteFile(repoInfo.path)
                }
                repoInfoRepository.deleteByServiceId(id)
            }
            PreviewResultStore.getInstance()
            // The store is emptied only after every listed id has been processed.
            PreviewResultStore.getInstance().clear()
        }
        PreviewUtils.getInstance().whiteList = ""
    }

    fun deleteCardConfig() {
        // Any failure is logged at debug level and swallowed; a null client skips the call. use
        // closes the client afterwards.
        runCatching {
            AppContextHolder.getContext().contentResolver.acquireUnstableContentProviderClient(Uri.parse(CONTENT_DELETE))
                ?.use {
                    it.call(METHOD_DELETE, null, null)
                }
        }.also {
            it.exceptionOrNull()?.let { throwable ->
                LogUtils2.debug(TAG, "deleteCardConfig: " + throwable.message)
            }
        }
    }

    fun isWhitelist(serviceId: String): Boolean {
        RepositoryManager.getInstance()
        val serviceIdResolver = ServiceIdResolver()
        // Returns true exactly when a service record exists for the id.
        if (serviceIdResolver.serviceInfoDao.findServiceById(serviceId) == null) {
            return false
        }
        LogUtils2.warn(TAG, "whitelist already exists: serviceId=$serviceId")
        return true
    }

    fun notifyPreview() {
        var action: DecisionStoreHelper.NotifyDecisionResultFrom
        // Returns early unless access mode is "on" and at least one seedling exists for the
        // current serviceId.
        if (PreviewUtils.getInstance().accessMode != "on" ||
            cardConfigDao.getSeedlingsByServiceId(serviceId).isNullOrEmpty()
        ) {
            return
        }
        action = DecisionStoreHelper.NotifyDecisionResultFrom.DECISION
        DecisionStoreHelper.updateDecisionResult(action)
        DecisionStoreHelper.notifyDecisionResult(action)
    }

    fun notifyResultChange() {
        DecisionStoreHelper.NotifyDecisionResultFrom.DECISION.run {
            DecisionStoreHelper.updateDecisionResult(this)
            DecisionStoreHelper.notifyDecisionResult(this)
        }
    }

    fun registerPreviewCallback(callback: IPreviewCallback) {
        LogUtils2.debug(TAG) { "register IPreviewCallback." }
        this.previewCallback = callback
    }

    /**
     * 释放预览callback
     */
    fun release() {
        this.previewCallback = null
    }

    /**
     * 设置回传数据
     */
    fun setBackData(serviceId: String, backData: String?) {
        this.serviceId = serviceId
        CardConfigHelper2.logMessage("setBackData: serviceId = ", serviceId, TAG)
        // With no registered callback, the data is dropped and only a log line is written.
        previewCallback?.run {
            this.backPreviewData(serviceId, backData)
            LogUtils2.info(TAG, "setBackData: result success serviceId = $serviceId")
        } ?: LogUtils2.info(TAG, "setBackData: unregistered interface.")
    }

}
