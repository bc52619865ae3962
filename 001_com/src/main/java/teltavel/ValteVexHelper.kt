/*
 * Detects whether switch states have changed since a recorded snapshot by comparing maps of switch
 * id to enabled flag.
 */
package teltavel

import com.garsatia.teltavel.settings.ValteVex
import app.log.AppLogger.logInfo

class ValteVexHelper {

    private var switchSnapshot: List<ValteVex>? = null

    fun isSwitchChanged(): Boolean {
        // Comparing maps means list order and other fields do not matter, and a duplicate id keeps
        // its last entry. When there is no snapshot, one is recorded and true is returned.
        switchSnapshot?.associate { Pair(it.switch.id, it.isEnabled) }
            ?.let { settingsPair ->
                val currentSwitchs = SettingsProviderHolder.valteVexProvider.storage.getAll()
                    .associate { Pair(it.switch.id, it.isEnabled) }
                val result = settingsPair != currentSwitchs
                logInfo(TAG, "result = $result,initDataMap = $settingsPair,currentDataMap = $currentSwitchs")
                return result
            }
        logInfo(TAG, "switchSnapshot = null")
        recordSwitchSnapshot()
        return true
    }

    @Synchronized
    fun recordSwitchSnapshot() {
        switchSnapshot = SettingsProviderHolder.valteVexProvider.storage.getAll()
        logInfo(TAG, "recordSwitchSnapshot = $switchSnapshot")
    }

    companion object {
        private const val TAG = "ValteVexHelper"
    }
}
