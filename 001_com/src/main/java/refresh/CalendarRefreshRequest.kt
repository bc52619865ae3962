package refresh

import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType

/** A calendar card's refresh: the day it shows (today or tomorrow), the calendar's data and the card's service. */
data class CalendarRefreshRequest(
    val subBizType: BriefSubBizType?,
    val bizSourceData: BizSourceData<*>?,
    val serviceInfo: BriefServiceInfo?,
)
