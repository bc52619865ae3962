/*
 * Holds the cloud substitute intent configuration delivered as a file through onFileUpdated and
 * exposes its intents through cloudIntents. Each file is read and parsed while the write lock of
 * cardConfigLock is held. It is then checked with verifyCloudData and passed to updateConfig,
 * which keeps it only when its version is strictly higher than the cached one. The initializer
 * submits a BottomCardUpdater to ExecutorProvider when the object is first used.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import app.update.FileUpdater
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

object BottomCardUpdater2 : FileUpdater {
    @JvmField
    val cardConfigLock = ReentrantReadWriteLock()

    private const val FILE_NAME = "cloud_substitute_intent_config"
    @JvmStatic
    val cloudIntents: List<CloudIntent>
        get() {
            LogUtils2.logDebug(TAG) { "getCloudIntents" }
            return cachedConfig?.cloudIntentList ?: emptyList()
        }

    private const val TAG = "BottomCardUpdater"

    @JvmStatic
    @Synchronized
    fun updateConfig(config: CloudIntentConfig?) {
        // Null is ignored, so a failed read or parse never clears the cache.
        if (config == null) {
            return
        }
        val current = cachedConfig
        // Example: with version 3 cached, an incoming 4 replaces it, while an incoming 3 or 2 is
        // dropped.
        if (current == null || current.version < config.version) {
            cachedConfig = config
            LogUtils2.logDebug(TAG) { "update substituteConfig succeed: ${config.version}" }
        }
    }

    @JvmStatic
    fun verifyCloudData(cloudIntentConfig: CloudIntentConfig?): Boolean {
        if (cloudIntentConfig == null) {
            LogUtils2.logWarn(TAG, "[verifyCloudData] cloudIntentConfig is null!")
            return false
        }
        val cloudIntentList = cloudIntentConfig.cloudIntentList
        // A null or empty list passes, and the first intent missing action or subDomain fails the
        // whole config.
        if (!cloudIntentList.isNullOrEmpty()) {
            for (cloudIntent in cloudIntentConfig.cloudIntentList) {
                if (cloudIntent.action.isNullOrEmpty() || cloudIntent.subDomain
                        .isNullOrEmpty()
                ) {
                    LogUtils2.logWarn(
                        TAG,
                        "[verifyCloudData] $cloudIntent the action or subDomain is null or empty!"
                    )
                    return false
                }
            }
        }
        return true
    }

    init {
        ExecutorProvider.execute(BottomCardUpdater())
    }

    @Volatile
    var cachedConfig: CloudIntentConfig? = null

    override fun getFileName() = FILE_NAME

    override fun onFileUpdated(file: File) {
        LogUtils2.logDebug(TAG) { "[onFileUpdated] UpdateFile: ${file.absolutePath}" }
        cardConfigLock.writeLock().lock()
        try {
            // A file that reads as null yields a null config, which verifyCloudData rejects.
            val intentConfig = FileReadUtils.readFile(file)?.fromJsonModel<CloudIntentConfig>()
            LogUtils2.logDebug(TAG) { "[onFileUpdated] cloudIntentConfig: $intentConfig" }
            if (verifyCloudData(intentConfig)) {
                updateConfig(intentConfig)
            }
            // Released here and again in the catch branch, since the try has no finally.
            cardConfigLock.writeLock().unlock()
            LogUtils2.logDebug(TAG) { "[onFileUpdated] Read Config success!" }
        } catch (th: Throwable) {
            cardConfigLock.writeLock().unlock()
            LogUtils2.logDebug(TAG) { "[onFileUpdated] Read Config error:${th.toString()}" }
        }
    }

    override fun onUpdateError(th: Throwable) {
        super.onUpdateError(th)
    }
}
