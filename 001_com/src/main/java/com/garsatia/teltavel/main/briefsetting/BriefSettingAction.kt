/*
 * Intents for the brief settings view model: load the list, or set one keyed switch.
 */
package com.garsatia.teltavel.main.briefsetting

import com.garsatia.teltavel.main.base.BaseViewState

sealed class BriefSettingAction : BaseViewState {
    data object Load : BriefSettingAction()
    data class ToggleSwitch(val key: String, val checked: Boolean) : BriefSettingAction()
}
