/*
 * Sets settingsSwitchHandled before any other work and reads the switch state. It then builds the
 * off item on Dispatchers.IO and appends it to the header summary items when it is non-null. A
 * null item leaves the state unchanged.
 */
package com.garsatia.teltavel.main

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.AppLogger

/**
 * Marks the settings switch as handled and shows the settings switch off item if one is built.
 */
internal suspend fun TeltaVelViewModel.observeSettingsSwitchDataInfosIfNeed() {
    settingsSwitchHandled = true
    val isMasterSwitchOff = isAllSwitchDisabled()
    if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelViewModel", "")) {
        AppLogger.info(
            "TeltaVelViewModel",
            "buildSettingsSwitchOffItem isMasterSwitchOff:$isMasterSwitchOff",
            false, "", false, 1, false, null
        )
    }
    val item = withContext(Dispatchers.IO) {
        buildSettingsSwitchOffItem(isMasterSwitchOff)
    }

    if (item != null) {
        val items = listOf(item)
        // Appends rather than replaces, so each call that builds an item adds another one.
        updateState<MainUiState.MainState> { it.copy(headerSummaryState = it.headerSummaryState.copy(items = it.headerSummaryState.items + items)) }
    }
}
