package refresh

import com.garsatia.teltavel.foundation.model.NormalBizItemV2

/** A calendar card's view that shows a brief item's new calendar data in place. */
interface CalendarDataRefresher : Refreshable {
    /** Shows the events and suggestions of [request] for [bizItem]; true once they are handed to the view. */
    suspend fun refreshViewData(request: CalendarRefreshRequest, bizItem: NormalBizItemV2): Boolean
}
