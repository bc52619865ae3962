package com.garsatia.teltavel.main.data.loader

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.traffic.TrafficData
import com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz.DeviceDataUsageProcessor
import com.oplus.pantanal.ums.R
import kotlinx.coroutines.CoroutineScope

/**
 * The mobile-traffic card of a brief item (on the main thread), in its plainest form: the month's mobile data
 * (last month's on the 1st, as the brief tells it), then the three apps that used the most of it, each with the data it used.
 */
internal class CardViewLoaderV2CreateMobileTrafficViewViewClosure3x1(
    private val context: Context,
    private val trafficData: TrafficData,
) : suspend (CoroutineScope) -> View {
    override suspend fun invoke(scope: CoroutineScope): View {
        val month = trafficData.monthTrafficData
        val title = if (trafficData.dataType == DeviceDataUsageProcessor.DATA_BEFORE_MONTH) R.string.traffic_normal_summary_month_early else R.string.traffic_normal_summary_month
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = context.getString(title, month?.mobileData?.trafficString ?: "") })
            month?.appTrafficList.orEmpty().take(3).forEach { app ->
                addView(TextView(context).apply { text = "${app.appName}  ${app.mobileDetail.trafficData.trafficString}" })
            }
        }
    }
}
