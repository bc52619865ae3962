package app.intent

import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.common.util.OptionsBean
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import garsatia.app.bean.Entrance

/** Writes down the UI data that a card hands its entrance, with the options it came with. */
object UiDataMonitor {
    fun record(uiData: SeedlingUIData, options: OptionsBean, entrance: Entrance, serviceId: String, data: String) {
        SDPLog.i("UiDataMonitor", "entrance:$entrance, serviceId:$serviceId, uiData:$uiData, options:$options, length:${data.length}")
    }
}
