package app.defaultservice

import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import garsatia.app.bean.Entrance

/** Writes down the data that a card's engine parsed for its entrance, with the text it would speak. */
object DataReporter {
    fun report(entrance: Entrance, uiData: SeedlingUIData, voice: String?) {
        SDPLog.i("DataReporter", "entrance:$entrance, uiData:$uiData, voice length:${voice?.length}")
    }
}
