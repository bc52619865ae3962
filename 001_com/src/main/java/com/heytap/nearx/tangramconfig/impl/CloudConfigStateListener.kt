/*
 * Keeps one ConfigTrace per config id and updates it as version-check, loading, new-version,
 * update, failure, cache and hardcode events arrive. Most handlers first create the trace if the
 * id is unknown, then store the type, version, path or step and call changeState with a numeric
 * state. After that they forward the event to every registered listener. Ids passed to
 * onConfigBuild are kept in buildConfigList and copied into each trace's preload flag, whether the
 * trace exists already or is created later. Update, new-version and failure events are also
 * reported to the DataSourceManager, and the shared collections are concurrent so events may
 * arrive from several threads.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.common.Logger as ILogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CloudConfigStateListener(private val callback: DataSourceManager,
                               private val dirConfig: DirConfig,
                               private val logger: ILogger) :
    IConfigStateListener {
    /**
     * Ids received by onConfigBuild, in arrival order; the synchronized filter in onConfigBuild
     * keeps an id from being added twice.
     */
    private val buildConfigList = CopyOnWriteArrayList<String>() //已组建的集合
    /**
     * One trace per config id, created by whichever event first names the id, or by trace().
     */
    private val configMap = ConcurrentHashMap<String, ConfigTrace>()
    /**
     * Downstream listeners; addConfigStateListener skips a listener already present, so each
     * normally receives an event once.
     */
    private val stateListeners = CopyOnWriteArrayList<IConfigStateListener>()

    private fun out(message: String) {
        logger.out("ConfigState", message, null)
    }

    private fun warn(message: String) {
        logger.warn("ConfigState", message, null)
    }

    override fun addConfigStateListener(stateListener: IConfigStateListener) {
        if (!stateListeners.contains(stateListener))
            stateListeners.add(stateListener)
    }

    /**
     * Returns the built ids followed by traced ids that were never built; e.g. built [a, b] and
     * traced {b, c} give [a, b, c]. With no traces it returns buildConfigList itself, not a copy.
     */
    fun checkingList(): List<String> {
        return if (configMap.isEmpty()) {
            buildConfigList
        } else {
            val diff = configMap.keys.filterNot {
                buildConfigList.contains(it)
            }
            buildConfigList + diff
        }
    }

    /**
     * For each cached config, writes its version to dirConfig, creates or refreshes the trace,
     * then sets its file path and moves it to state 1.
     */
    override fun onCacheConfigLoaded(configList: List<ConfigData>) {
        out("onConfig cached .. $configList")
        configList.forEach {
            dirConfig.updateConfigVersion(it.configId, it.configVersion)

            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(dirConfig, it.configId, it.configType,
                    it.configVersion, preload = buildConfigList.contains(it.configId))
                out("new Trace[${it.configId}] is create when onCacheConfigLoaded....")
            } else {
                configMap[it.configId]!!.apply {
                    this.configType = it.configType
                    this.configVersion = it.configVersion
                    this.preload = buildConfigList.contains(it.configId)
                }
            }
            // The trace was put just above, so this block always runs.
            configMap[it.configId]?.apply {
                this.configPath = dirConfig.filePath(it.configId, it.configVersion, it.configType)
                this.changeState(1)
            }
        }

        stateListeners.forEach {
            it.onCacheConfigLoaded(configList)
        }
    }

    /**
     * An empty list changes nothing and notifies nobody.
     */
    override fun onConfigBuild(configIdList: List<String>) {
        out("onConfigBuild and preload.. $configIdList")
        if (configIdList.isNotEmpty()) {
            // Locking makes the filter and the append one step, so two concurrent builds cannot
            // both add the same id.
            synchronized(buildConfigList) {
                val newConfigIds = configIdList.filterNot {
                    buildConfigList.contains(it)
                }
                newConfigIds.forEach {
                    // Only existing traces are flagged here; traces created later read preload
                    // from buildConfigList.
                    configMap[it]?.preload = true
                }
                buildConfigList += newConfigIds
            }
            // Listeners get the full list, including ids that were already built.
            stateListeners.forEach {
                it.onConfigBuild(configIdList)
            }
        }
    }

    /**
     * Does not create a trace for an unknown id; it only records the step and sets state 200 on an
     * existing one. When throwable is null, the DataSourceManager receives an
     * IllegalStateException that names the step.
     */
    override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) {
        warn("onConfig loading failed.. [$configId, $configType] -> $step(message:$throwable)")
        configMap[configId]?.apply {
            this.currStep = step
            changeState(200)
        }
        stateListeners.forEach {
            it.onConfigLoadFailed(configType, configId, step, throwable)
        }
        callback.onFailure(throwable
            ?: IllegalStateException("download failed, current step is $step"))
    }

    override fun onConfigLoading(configType: Int, configId: String, step: Int) {
        if (configMap[configId] == null) {
            // Type and version are left at their defaults until
            // onConfigNewVersion or onConfigUpdated sets them.
            configMap[configId] = ConfigTrace(dirConfig, configId,
                preload = buildConfigList.contains(configId))
            out("new Trace[${configId}] is create when onConfigLoading....")
        }
        // Stores only the step and state 40; configType is passed to listeners but not stored in
        // the trace.
        configMap[configId]?.apply {
            currStep = step
            changeState(40)
        }
        stateListeners.forEach {
            it.onConfigLoading(configType, configId, step)
        }
    }

    /**
     * Stores the type and sets state 20; configVersion is not written to the trace, only passed to
     * the listeners and to callOnConfigChecked.
     */
    override fun onConfigNewVersion(configType: Int, configId: String, configVersion: Int) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId,
                preload = buildConfigList.contains(configId))
            out("new Trace[$configId] is create when onConfigNewVersion....")
        }
        configMap[configId]?.apply {
            this.configType = configType
            changeState(20)
        }
        stateListeners.forEach {
            it.onConfigNewVersion(configType, configId, configVersion)
        }
        callback.callOnConfigChecked(configId, configType, configVersion)
    }

    /**
     * Creates the trace if needed and moves it to state 10.
     */
    override fun onConfigVersionChecking(configId: String) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId,
                preload = buildConfigList.contains(configId))
            out("new Trace[$configId] is create when onConfigVersionChecking....")
        }
        configMap[configId]?.apply {
            changeState(10)
        }
        stateListeners.forEach {
            it.onConfigVersionChecking(configId)
        }
    }

    override fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, configPath: String) {
        out("onConfigUpdated .. [$configId, $configType, $configVersion] -> $configPath")
        // An empty path leaves the stored version in dirConfig unchanged, but the trace still
        // takes the new values below.
        if (configPath.isNotEmpty()) {
            dirConfig.updateConfigVersion(configId, configVersion)
        }
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig, configId,
                preload = buildConfigList.contains(configId))
            out("new Trace[$configId] is create when onConfigUpdated....")
        }
        configMap[configId]?.apply {
            this.configType = configType
            this.configPath = configPath
            this.configVersion = configVersion

            // A positive version gives state 101; zero or negative gives -8, e.g. version 0 gives
            // -8.
            changeState(if (configVersion > 0) {
                101
            } else {
                -8
            })
        }

        stateListeners.forEach {
            it.onConfigUpdated(configType, configId, configVersion, configPath)
        }

        // onResult is called for every update, including the -8 case.
        callback.onResult(ConfigData(configId, configType, configVersion))

    }

    /**
     * Unpacks the ConfigData and delegates to the four-argument overload.
     */
    override fun onConfigUpdated(configData: ConfigData, path: String) {
        onConfigUpdated(configData.configType, configData.configId, configData.configVersion, path)
    }

    /**
     * Unlike onCacheConfigLoaded, marks traces as hardcoded and sets no path, state or dirConfig
     * version.
     */
    override fun onHardCodeLoaded(configList: List<ConfigData>) {
        out("on hardcoded Configs copied and preload.. $configList")
        configList.forEach {
            if (configMap[it.configId] == null) {
                configMap[it.configId] = ConfigTrace(dirConfig,
                    it.configId, it.configType,
                    it.configVersion, hardcode = true,
                    preload = buildConfigList.contains(it.configId))
                out("new Trace[${it.configId}] is create when onHardCodeLoaded....")
            } else {
                configMap[it.configId]!!.apply {
                    this.configType = it.configType
                    this.configVersion = it.configVersion
                    this.hardcode = true
                    this.preload = buildConfigList.contains(it.configId)
                }
            }
        }
        stateListeners.forEach {
            it.onHardCodeLoaded(configList)
        }
    }

    override fun onNetStateChanged(networkType: String) {
        stateListeners.forEach {
            it.onNetStateChanged(networkType)
        }
    }

    /**
     * Returns the existing trace or creates one. Kotlin's getOrPut on a ConcurrentMap may run the
     * factory more than once under contention, but only one trace is kept.
     */
    fun trace(configId: String): ConfigTrace {
        return configMap.getOrPut(configId) {
            ConfigTrace(dirConfig, configId, preload = buildConfigList.contains(configId)).also {
                out("new Trace[$configId] is created.")
            }
        }
    }
}
