/*
 * Callable that runs the full widget query by calling getWidgetsForPackage with both arguments
 * null. It records AtomTracker scan events before and after the query, the second with the result
 * count.
 */
package com.oplus.ums.card.configuration.widget.repository

import android.appwidget.AppWidgetProviderInfo
import com.oplus.ums.card.common.track.AtomTracker
import java.util.concurrent.Callable

class WidgetListLoader(
    private val repository: AppWidgetProviderInfoRepository,
) : Callable<List<AppWidgetProviderInfo>> {
    override fun call(): List<AppWidgetProviderInfo> {
        AtomTracker.trackScanCard(1, 3, 0, 0)
        val startTime: Long = System.currentTimeMillis()
        val result: List<AppWidgetProviderInfo> = repository.widgetConfigService.value
            .getWidgetsForPackage(null, null)
        // Elapsed wall-clock milliseconds of the query, reported with the second scan event.
        val duration: Long = (System.currentTimeMillis() - startTime)
        AtomTracker.trackScanCard(2, 3, result.size, duration)
        return result
    }
}
