/*
 * Holds the newest calculation strategy config and hands its strategy list to callers. A
 * background load of the locally stored copy starts on the object's first use. That load and
 * onFileUpdated for delivered files both take the write lock and pass their result to
 * updateConfig. updateConfig swaps in a config only when none is held or its version is strictly
 * higher. Readers go through getStrategies, which takes no lock and reads the volatile reference.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy

import android.annotation.SuppressLint
import app.update.FileUpdater
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("LogConditionDetector")
object StrategyConfigUpdater : FileUpdater {
    override fun getFileName(): String {
        return "calculate_strategy_config"
    }

    @JvmStatic
    fun getStrategies(): List<StrategyConfig.CalculateStrategy>{
        LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "getStrategies:${config?.dtStrategyConfig}" }
        return config?.dtStrategyConfig ?: emptyList()
    }

    @Volatile
    @JvmField internal var config:StrategyConfig? =null

    private val lock = ReentrantReadWriteLock()

    init {
        // Load the locally stored config in the background
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "init StrategyConfigUpdater config from local." }
            lock.writeLock().lock()
            runCatching {
                val localConfig = StrategyConfigReader.loadLocalConfig()
                val version = localConfig?.version
                LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "loadLocalConfig from loadLocalConfig:$version" }
                updateConfig(localConfig)
            }.onFailure {
                LogUtils2.error("DT_Calculate_StrategyConfigUpdater", "checkLocalConfig onFailure", it)
            }
            lock.writeLock().unlock()
        }
    }

    @JvmStatic
    @Synchronized
    fun updateConfig(newConfig: StrategyConfig?) {
        if (newConfig == null) {
            LogUtils2.warn("DT_Calculate_StrategyConfigUpdater", "update config is null.")
            return
        }

        if (config == null || config!!.version < newConfig!!.version) {
            config = newConfig

            LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "update strategy config :$newConfig " }
        }
    }

    override fun onFileUpdated(file: File) {
        LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "onFileUpdated:$file" }
        lock.writeLock().lock()
        runCatching {
            val content = FileReadUtils.readFile(file)
            // Blank or unparsable content becomes null, which updateConfig ignores, so the current
            // config stays. Any other failure while reading is logged by the outer runCatching,
            // and the lock is released afterwards.
            val newConfig = if (!content.isNullOrBlank()) {
                runCatching {
                    JsonUtils2.gson().fromJson(content, StrategyConfig::class.java)
                }.onFailure {
                    LogUtils2.logError("GsonExtensions", "fromJson ${StrategyConfig::class.java} error:$it")
                }.getOrNull()
            } else {
                null
            }
            LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "onFileUpdated by $newConfig" }
            updateConfig(newConfig)
        }.onFailure {
            LogUtils2.error("DT_Calculate_StrategyConfigUpdater", "checkCloudUpdate failure out. error info :", it)
        }
        lock.writeLock().unlock()
        LogUtils2.debug("DT_Calculate_StrategyConfigUpdater") { "onFileUpdated config:$config" }
    }

    override fun onUpdateError(e: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(e)
    }
}
