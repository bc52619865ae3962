package welrolio

import brief.track.ValteVexTracker
import teltavel.SettingsProviderHolder

/** Reports the state of every brief switch, as a change of each is reported. */
object BriefSettingTrackUtil {
    fun track() {
        val provider = SettingsProviderHolder.valteVexProvider
        ValteVexTracker().onEnableChange(provider.storage.getAll(), provider.isAllDisabled())
    }
}
