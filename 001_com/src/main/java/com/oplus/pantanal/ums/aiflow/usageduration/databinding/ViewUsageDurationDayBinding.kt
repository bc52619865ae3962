package com.oplus.pantanal.ums.aiflow.usageduration.databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garsatia.teltavel.usageduration.view.MultiBarChartView

/** View binding of layout/view_usage_duration_day: its root and the views that UsageDayView looks up. */
class ViewUsageDurationDayBinding(
    val root: ConstraintLayout,
    val tvUsageDurationNoData: TextView,
    val usageDayAppList: RecyclerView,
    val usageDayChartContainer: MultiBarChartView,
    val usageDayTotalHour: TextView,
    val usageDayTotalHourText: TextView,
    val usageDayTotalMinute: TextView,
    val usageDayTotalMinuteText: TextView
)
