/*
 * Reports switch-state changes to analytics: on each notification it logs the batch size, then
 * sends one tracking event per entry, carrying that entry's switch id and enabled flag as strings.
 */
package brief.track

import app.log.AppLogger
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.settings.ValteVex
import listener.BriefSwitchListener

class ValteVexTracker : BriefSwitchListener() {
    override fun onEnableChange(data: List<ValteVex>, isAllSwitchDisable: Boolean) {
        AppLogger.d("BriefSettingTrackUtil") {
            "onEnableChange,isAllSwitchDisable = $isAllSwitchDisable, data size = ${data.size}"
        }
        // isAllSwitchDisable is only logged, and an empty list sends no events.
        for (valteVex in data) {
            val data = mapOf(
                "brief_switch_id" to valteVex.switch.id.toString(),
                "enable" to valteVex.isEnabled.toString()
            )
            TrackUtil.trackEvent(UmsEnv.getContext(), "brief_setting_page_enter", data)
            AppLogger.d("BriefSettingTrackUtil") {
                "uploadValteVexToggle,eventId = brief_setting_page_enter, data = $data"
            }
        }
    }
}
