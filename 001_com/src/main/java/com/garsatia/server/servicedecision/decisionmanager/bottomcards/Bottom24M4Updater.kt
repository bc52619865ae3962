/*
 * Keeps the newest valid 24M4 substitute intent configuration in cachedConfig, fed from two
 * sources. One is a bundled asset, read once on a background coroutine when the object is first
 * initialized. The other is cloud files delivered through onFileUpdated. Both paths hold the class
 * monitor and pass raw JSON text to updateSubstituteConfig, which parses it, checks it with
 * verifyCloudData and replaces the cache only on a strictly higher version. Because of that
 * version rule, the higher version wins no matter whether the asset or a cloud file arrives first.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import context.AppContextHolder
import app.update.FileUpdater
import app.utils.AssetReader
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntentConfig
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Bottom24M4Updater : FileUpdater {
    private const val BOTTOM_24M4_CONFIG = "substitute_24M4_config"
    private const val TAG = "Bottom24M4Updater"
    /**
     * Volatile so readers on other threads see the latest config reference without locking; within
     * this object it is assigned only in updateSubstituteConfig.
     */
    @Volatile
    var cachedConfig: CloudIntentConfig? = null

    @JvmStatic
    @Synchronized
    fun updateSubstituteConfig(str: String?) {
        // Null or empty text leaves the cache untouched.
        if (str == null || str.isEmpty()) {
            LogUtils2.logWarn(TAG, "updateSubstituteConfig intentConfig is null or empty!")
            return
        }
        try {
            val cloudIntentConfig = str.fromJsonModel<CloudIntentConfig>()
            if (!verifyCloudData(cloudIntentConfig)) {
                LogUtils2.logWarn(TAG, "updateSubstituteConfig cloudIntentConfig is unavailable!")
                return
            }
            val version = cloudIntentConfig?.version ?: 0L
            val config = cachedConfig
            // Example: with version 5 cached, an incoming 5 keeps the old config and an incoming 6
            // replaces it. With nothing cached, any verified config is taken, even version 0.
            if (config == null || config.version < version) {
                cachedConfig = cloudIntentConfig
                LogUtils2.logDebug(TAG) { "update24M4SubstituteConfig succeed: $version" }
            }
        } catch (th: Throwable) {
            LogUtils2.logError(TAG, "updateSubstituteConfig error:${th.message}")
        }
    }

    @JvmStatic
    fun verifyCloudData(cloudIntentConfig: CloudIntentConfig?): Boolean {
        if (cloudIntentConfig == null) {
            LogUtils2.logWarn(TAG, "[verifyCloudData] cloudIntentConfig is null!")
            return false
        }
        // A null or empty intent list passes; a single intent missing action or subDomain rejects
        // the whole config.
        cloudIntentConfig.cloudIntentList?.let { cloudIntentList ->
            if (cloudIntentList.isNotEmpty()) {
                cloudIntentConfig.cloudIntentList.forEach { cloudIntent ->
                    if (cloudIntent.action.isNullOrEmpty() || cloudIntent.subDomain.isNullOrEmpty()) {
                        LogUtils2.logWarn(TAG, "[verifyCloudData] $cloudIntent the action or subDomain is null or empty!")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Runs on first access to the object, but the asset read is asynchronous, so cachedConfig can
     * still be null right after that access.
     */
    init {
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            // Same monitor as onFileUpdated, so the asset load and a cloud update never run their
            // update steps at the same time.
            synchronized(Bottom24M4Updater::class.java) {
                LogUtils2.logDebug(TAG) { "checkAssetUpdate" }
                kotlin.runCatching {
                    val readText = AssetReader.readAssetText(
                        AppContextHolder.applicationContext,
                        "br_plugins/substitute_24M4_config.json"
                    )
                    updateSubstituteConfig(readText)
                }.onFailure { th ->
                    LogUtils2.logError(TAG, "Bottom24M4Updater checkAssetUpdate error:${th.message}")
                }
            }
        }
    }

    override fun getFileName(): String {
        return BOTTOM_24M4_CONFIG
    }

    override fun onFileUpdated(file: File) {
        synchronized(Bottom24M4Updater::class.java) {
            LogUtils2.logDebug(TAG) { "checkCloudUpdate" }
            kotlin.runCatching {
                updateSubstituteConfig(FileReadUtils.readFile(file))
            }.onFailure { th ->
                LogUtils2.logError(TAG, "Bottom24M4Updater checkCloudUpdate error:${th.message}")
            }
        }
    }

    override fun onUpdateError(th: Throwable) {
        super.onUpdateError(th)
    }
}
