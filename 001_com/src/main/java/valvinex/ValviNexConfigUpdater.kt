/*
 * Receives updated files for the persistent_container_config name and parses them. A config is
 * applied only when its version is newer, and its whitelist and blacklist service ids are copied
 * into lists that other code can iterate. Creating the object queues ConfigInitTask on the
 * executor. Each file update holds the write lock while it parses and applies.
 */
package valvinex

import app.update.FileUpdater
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.config.longappointment.ValviNexConfig
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

object ValviNexConfigUpdater : FileUpdater {
    private const val TAG = "ValviNexConfigUpdater"

    /**
     * onFileUpdated holds the write lock across parsing and applying; applyConfig takes no lock of
     * its own.
     */
    val lock = ReentrantReadWriteLock()
    var currentConfig: ValviNexConfig? = null

    val whitelist = CopyOnWriteArrayList<String>()
    val blacklist = CopyOnWriteArrayList<String>()

    init {
        ExecutorProvider.execute(ConfigInitTask())
    }

    override fun getFileName(): String = "persistent_container_config"

    override fun onFileUpdated(file: File) {
        LogUtils2.lazy(TAG) { "onFileUpdated, file = $file" }
        val error: Throwable?
        lock.writeLock().lock()
        error = kotlin.runCatching {
            val config = FileReadUtils.readFile(file).fromJsonModel<ValviNexConfig>()
            LogUtils2.lazy(TAG) { "onFileUpdated, config = $config" }
            config?.also {
                applyConfig(it)
            }
        }.exceptionOrNull()
        // Unlocking after runCatching instead of in a finally block still always runs, because
        // runCatching captures any exception thrown inside it.
        lock.writeLock().unlock()

        if (error == null) {
            LogUtils2.lazy(TAG) { "onFileUpdated success" }
        } else {
            LogUtils2.lazy(TAG) { "onFileUpdated failed: $error" }
        }
    }

    internal fun applyConfig(config: ValviNexConfig?) {
        config ?: return
        // The first config always applies; later ones need a strictly higher version, so 3
        // replaces 2 but a second 2 does not.
        if (currentConfig == null || currentConfig!!.version < config.version) {
            currentConfig = config

            // Clearing and then adding are separate steps, so a reader in between can see an empty
            // list.
            whitelist.clear()
            whitelist.addAll(config.whitelistCards.map { it.serviceId })

            blacklist.clear()
            blacklist.addAll(config.blacklistCards.map { it.serviceId })

            LogUtils2.lazy(TAG) { "applyConfig, whitelist = $whitelist, blacklist = $blacklist" }
        }
    }

    override fun onUpdateError(error: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(error)
    }
}
