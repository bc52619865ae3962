package presetintents

import app.update.FileUpdater
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.decisionmanager.config.presetintents.PresetIntentsConfig
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import fileutils.FileReadUtils
import java.io.File

/**
 * Keeps the preset intents that stand in for the assistant's intents while its master or privacy
 * switch is off, from their cloud config file; a file of an older or equal version is ignored.
 */
object PresetIntentsConfigUpdater : FileUpdater {
    private const val TAG = "PresetIntentsConfigUpdater"

    @Volatile
    @JvmStatic
    var config: PresetIntentsConfig? = null
        private set

    override fun getFileName(): String = "preset_intents_config"

    override fun onFileUpdated(file: File) {
        runCatching {
            val newConfig = FileReadUtils.readFile(file).fromJsonModel<PresetIntentsConfig>()
            LogUtils2.lazy(TAG) { "onFileUpdated version : ${newConfig?.version}, size : ${newConfig?.intentList?.size}" }
            if (newConfig != null && (config?.version ?: Long.MIN_VALUE) < newConfig.version) {
                config = newConfig
            }
        }.onFailure { LogUtils2.lazy(TAG) { "onFileUpdated failed: $it" } }
    }
}
