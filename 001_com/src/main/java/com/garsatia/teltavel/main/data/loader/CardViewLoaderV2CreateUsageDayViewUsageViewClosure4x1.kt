package com.garsatia.teltavel.main.data.loader

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import app.traffic.UsageDurationData
import kotlinx.coroutines.CoroutineScope
import usage.duration.day.AppDiffCallback
import usage.duration.day.UsageDayView
import usagemodel.HourlyUsage
import usagemodel.TimeSlotSegment

/**
 * The day-usage card of a brief item (on the main thread): a [UsageDayView] showing the day's total
 * time, the three most used apps in its list and their hours stacked in its chart, each app in its colour.
 */
internal class CardViewLoaderV2CreateUsageDayViewUsageViewClosure4x1(
    private val context: Context,
    private val usageData: UsageDurationData,
) : suspend (CoroutineScope) -> UsageDayView {
    override suspend fun invoke(scope: CoroutineScope): UsageDayView {
        val view = UsageDayView(context)
        val totalMinutes = usageData.beans.sumOf { it.usedMillis } / 60_000L
        view.binding.usageDayTotalHour.text = (totalMinutes / 60).toString()
        view.binding.usageDayTotalMinute.text = (totalMinutes % 60).toString()
        val top = usageData.beans.sortedByDescending { it.usedMillis }.take(view.colors.size)
        // the diff reads the adapter's items as the old list, so it runs before they are replaced
        val diff = DiffUtil.calculateDiff(AppDiffCallback(view.adapter, top))
        view.adapter.items = top
        diff.dispatchUpdatesTo(view.adapter)
        // Each bean's hours are (hour of the day, time used in it).
        val hours = top.flatMapIndexed { i, bean -> bean.hours.map { (hour, millis) -> hour to TimeSlotSegment(millis, view.colors[i]) } }
        view.binding.usageDayChartContainer.setData(hours.groupBy({ it.first }, { it.second }).map { (hour, segments) -> HourlyUsage(hour, segments) })
        view.binding.usageDayChartContainer.showBars = true
        return view
    }
}
