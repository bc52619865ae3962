package valvinex

import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder

/**
 * Seeds ValviNexConfigUpdater with the config bundled in the assets (ValviNexConfigReader) when the
 * updater is first used; a cloud file of a higher version replaces it later.
 */
class ConfigInitTask : Runnable {
    override fun run() {
        runCatching {
            val config = ValviNexConfigReader.loadAssetsConfig(AppContextHolder.getApplication()) ?: return
            ValviNexConfigUpdater.lock.writeLock().lock()
            try {
                ValviNexConfigUpdater.applyConfig(config)
            } finally {
                ValviNexConfigUpdater.lock.writeLock().unlock()
            }
        }.onFailure {
            LogUtils2.error("ValviNexConfigUpdater", "init config failed: ${it.message}")
        }
    }
}
