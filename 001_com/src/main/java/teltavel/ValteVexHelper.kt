package teltavel

import com.garsatia.teltavel.settings.ValteVex
import logging.logInfo

class ValteVexHelper {

    private var switchSnapshot: List<ValteVex>? = null

    /**
     * The first call has no snapshot, so it records one and reports a change; later calls compare
     * the current switch states by id against that first snapshot, which is never refreshed here.
     */
    fun isSwitchChanged(): Boolean {
        switchSnapshot?.associate { Pair(it.switch.id, it.isEnabled) }
            ?.let { settingsPair ->
                val currentSwitchs = SettingsProviderHolder.valteVexProvider.switchSource.load()
                    .associate { Pair(it.switch.id, it.isEnabled) }
                // Map equality also counts added or removed switch ids as a change, not only
                // flipped states.
                val result = settingsPair != currentSwitchs
                logInfo(TAG, "result = $result,initDataMap = $settingsPair,currentDataMap = $currentSwitchs")
                return result
            }
        logInfo(TAG, "switchSnapshot = null")
        recordSwitchSnapshot()
        return true
    }

    @Synchronized
    private fun recordSwitchSnapshot() {
        switchSnapshot = SettingsProviderHolder.valteVexProvider.switchSource.load()
        logInfo(TAG, "recordSwitchSnapshot = $switchSnapshot")
    }

    companion object {
        private const val TAG = "ValteVexHelper"
    }
}
