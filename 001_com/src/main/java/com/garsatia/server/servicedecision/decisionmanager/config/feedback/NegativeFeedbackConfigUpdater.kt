/*
 * Keeps one negative-feedback config in memory. loadLocalConfig parses the copy saved in the
 * preferences, and onFileUpdated parses a delivered file. Both run under the write lock and go
 * through updateConfig, which accepts only a strictly higher version. Only the file path writes
 * the accepted JSON back to the preferences.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.feedback

import app.prefs.SharedPrefs
import app.update.FileUpdater
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.oplus.ums.common.logger.LogUtils2
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * Keeps the negative-feedback config: a newer cloud file replaces it and is saved to the
 * preferences, from where [loadLocalConfig] reads it back.
 */
object NegativeFeedbackConfigUpdater : FileUpdater {
    private const val TAG = "NegativeFeedbackConfigUpdater"
    private const val SP_KEY = "negative_feedback_config"

    /**
     * Both loaders take its write lock, so their version check and replacement in updateConfig run
     * one at a time.
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * Volatile so that readers outside the lock see the newest accepted config. It stays null
     * until a config is accepted.
     */
    @Volatile
    @JvmStatic
    var mNegativeFeedbackConfigData: FeedbackConfigData? = null

    /**
     * The cloud file's name is also the key under which its accepted JSON is saved in the
     * preferences.
     */
    override fun getFileName(): String = SP_KEY

    @JvmStatic
    fun loadLocalConfig() {
        LogUtils2.debug(TAG) { "checkLocalConfig in..." }
        lock.writeLock().withLock {
            // A read or parse failure is logged and leaves the held config unchanged.
            runCatching {
                updateConfig(SharedPrefs.getString(SP_KEY).fromJsonModel<FeedbackConfigData>())
            }.onFailure {
                LogUtils2.error(TAG, "checkSPConfig failure:", it)
            }
        }
        LogUtils2.debug(TAG) { "checkLocalConfig finally unlock" }
    }

    /** A config replaces the held one only with a higher version; returns whether it did. */
    private fun updateConfig(config: FeedbackConfigData?): Boolean {
        val current = mNegativeFeedbackConfigData
        // Equal versions are rejected: with version 3 held, an incoming 3 returns false and an
        // incoming 4 replaces it. With nothing held, any non-null config is taken, even version 0.
        if (config == null || (current != null && current.version >= config.version)) {
            return false
        }
        mNegativeFeedbackConfigData = config
        LogUtils2.debug(TAG) { "update config version: ${config.version}, data: $config" }
        return true
    }

    override fun onFileUpdated(file: File) {
        lock.writeLock().withLock {
            runCatching {
                val json = FileReadUtils.readFile(file)
                // The file's JSON is saved only when updateConfig accepted it. A lower or equal
                // version is neither applied nor saved.
                if (updateConfig(json.fromJsonModel<FeedbackConfigData>()) && json != null) {
                    SharedPrefs.putString(SP_KEY, json)
                }
            }.onFailure {
                LogUtils2.error(TAG, "checkCloudUpdate failure out. error info :", it)
            }
        }
        LogUtils2.debug(TAG) { "checkCloudUpdate finally unlock" }
    }
}
