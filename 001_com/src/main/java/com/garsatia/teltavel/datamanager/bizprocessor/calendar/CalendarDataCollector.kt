package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.content.Context
import app.timeslice.currentTimeSlice
import calendar.CalendarData
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz

/** The calendar business's source data: today's and tomorrow's calendar data. */
class CalendarDataCollector(private val context: Context) : BizSourceFetcher<CalendarData> {

    override suspend fun getBizSourceData(bizCandidate: BriefCandidateBiz, callerType: BizSourceCallerType): BizSourceData<CalendarData>? {
        val data = CalendarDataManager.getInstance()
            .fetchCalendarData(context, System.currentTimeMillis(), true, currentTimeSlice().endTimeHour == 24)
        return BizSourceData(BriefBizType.CALENDAR, "", data)
    }
}
