/*
 * A fixed-design usage view. It inflates its layout, builds the view binding from required child
 * IDs and sets up the per-app RecyclerView. onLayout then stretches the whole layout to the bounds
 * it receives. Taps on the root, and finger lifts on the list through TouchClickListener, both
 * reach StartUsageDayClickListener, which opens the usage screen.
 */
package usage.duration.day

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import app.log.AppLogger

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.usageduration.databinding.ViewUsageDurationDayBinding
import com.garsatia.teltavel.usageduration.UsageDurationDayViewClientClosure2x1 as DayLayoutManager
import com.garsatia.teltavel.usageduration.view.MultiBarChartView

private const val TAG = "UsageDurationDayViewClient"

class UsageDayView
internal constructor(context: Context) : FrameLayout(context, null, 0) {

    internal val binding: ViewUsageDurationDayBinding

    internal val adapter: UsageDayAppListAdapter = UsageDayAppListAdapter(context)

    // These reference sizes are the denominators of the scale factors in onLayout. A zero
    // dimension would give an infinite or NaN scale.
    internal val designWidth = context.resources.getDimensionPixelSize(R.dimen.usage_day_design_width)
    internal val designHeight = context.resources.getDimensionPixelSize(R.dimen.usage_day_design_height)

    internal val colors = listOf(
        context.getColor(R.color.usage_bar_color_blue),       // 蓝色
        context.getColor(R.color.usage_bar_color_purple),     // 紫色
        context.getColor(R.color.usage_bar_color_orange)      // 橙色
    )

    init {
        // Inflated without attaching and then added, so the child is a direct child of this
        // FrameLayout.
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_usage_duration_day, this, false)
        addView(view)
        // Every lookup goes through requireChildViewById, so a layout missing any listed ID throws
        // here at construction.
        binding = ViewUsageDurationDayBinding(
            view as ConstraintLayout,
            view.requireChildViewById(R.id.tv_usage_duration_no_data),
            view.requireChildViewById(R.id.usage_day_app_list),
            view.requireChildViewById<MultiBarChartView>(R.id.usage_day_chart_container).also {
                // divider and title are only required to be present
                view.requireChildViewById<View>(R.id.usage_day_divider)
                view.requireChildViewById<LinearLayout>(R.id.usage_day_title)
            },
            view.requireChildViewById(R.id.usage_day_total_hour),
            view.requireChildViewById(R.id.usage_day_total_hour_text),
            view.requireChildViewById(R.id.usage_day_total_minute),
            view.requireChildViewById(R.id.usage_day_total_minute_text),
        )

        AppLogger.d(TAG, "createUsageDayView: initialized")

        binding.usageDayAppList.apply {
            layoutManager = DayLayoutManager(context)
            adapter = this@UsageDayView.adapter
            // The spacing decoration is added once here. Adding it again would stack the margins.
            val margin = context.resources.getDimensionPixelSize(R.dimen.dp_15)
            SpacingDecoration(margin).also(this::addItemDecoration)
            // The root's click listener is set further down, and this touch listener only triggers
            // it.
            setOnTouchListener(TouchClickListener(this@UsageDayView))
        }

        binding.root.run { setOnClickListener(StartUsageDayClickListener(this@UsageDayView)) }
    }

    // Pivot 0 scales from the top-left corner. With designWidth 300 and a 600 px wide layout,
    // scaleX is 2. X and Y are scaled separately, so a different aspect ratio stretches the
    // content.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        binding.root.apply {
            pivotX = 0f
            pivotY = 0f
            scaleX = (right - left) / designWidth.toFloat()
            scaleY = (bottom - top) / designHeight.toFloat()
        }
    }

    // Unlike plain findViewById, a missing ID throws a NullPointerException that names the
    // resource. The cast to T is unchecked.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> View.requireChildViewById(id: Int): T =
        (findViewById<View>(id) ?: throw NullPointerException(
            "Missing required view with ID: ${resources.getResourceName(id)}"
        )) as T

}
