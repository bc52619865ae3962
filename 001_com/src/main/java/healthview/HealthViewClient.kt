package healthview

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import app.content.model.ContentItem2
import app.content.model.HeaderItem
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthTextFormatter
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecord

import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.healthui.databinding.HealthViewBinding

class HealthViewClient {

    lateinit var adapter: HealthAdapter
    var cardHeight: Int = 0
    var maxHeight: Int = 0
    var expanded: Boolean = false
    var large: Boolean = false
    
    var items: List<ContentItem2> = emptyList()
    
    lateinit var binding: HealthViewBinding
    var context: Context? = null

    companion object {
        @JvmStatic
        fun animateLayoutHeight(layout: ConstraintLayout, startHeight: Int, endHeight: Int, onEnd: () -> Unit) {
            // Animates the layout height from startHeight to endHeight over 500 ms; the update
            // applies each frame to the layout.
            val animator = ValueAnimator.ofInt(startHeight, endHeight)
            animator.duration = 500L
            // Cubic Bezier (0.4, 0.0, 0.2, 1.0)
            animator.interpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
            animator.addUpdateListener { layout.layoutParams = layout.layoutParams.apply { height = it.animatedValue as Int } }
            animator.addListener(HeightAnimatorListener(startHeight, endHeight, onEnd))
            animator.start()
        }
    }

    /**
     * The merged health card of the day's sport records: a header with the day's total sport time, a row for
     * each record (its name, time and calories; six until the more button shows them all), and the more
     * button, shown once there are more than six. The card is measured once it is laid out (HealthDispatchTask),
     * so that the more button can animate between its collapsed and full height.
     */
    fun createHealthView(context: Context, records: List<SportRecord>, targetTimestamp: Long?): View {
        this.context = context
        binding = HealthViewBinding.inflate(LayoutInflater.from(context))
        items = records.map {
            ContentItem2(
                it.clientDataId ?: "", 0, it.sportName ?: context.getString(R.string.sport_abbreviation_unknown),
                HealthTextFormatter.formatCardDuration(context, it.totalTime / 60_000L),
                context.getString(R.string.sport_calories_format_top_summary, it.totalCalories)
            )
        }
        val totalMinutes = records.sumOf { it.totalTime } / 60_000L
        // The records are yesterday's when their day (targetTimestamp) ended before today began.
        val isYesterday = targetTimestamp != null && targetTimestamp < CalendarDateUtils.startOfDay(System.currentTimeMillis())
        val day = if (isYesterday) R.string.sport_time_prefix_yesterday else R.string.sport_time_prefix_today
        val header = HeaderItem(context.getString(R.string.health_sport_title, context.getString(day)), (totalMinutes / 60).toString(), (totalMinutes % 60).toString())
        adapter = HealthAdapter(context, items, header, HealthExpandToggleCallback(this))
        binding.healthList.layoutManager = LinearLayoutManager(context)
        binding.healthList.adapter = adapter
        binding.healthMore.visibility = if (items.size > adapter.visibleCount) View.VISIBLE else View.GONE
        updateMoreButton(context, false)
        binding.healthMore.setOnClickListener(MoreClickListener(this))
        binding.contentLayout.post(HealthDispatchTask(this, 0))
        return binding.rootLayout
    }

    /**
     * The expanded state shows the fold icon with the close text, the collapsed state shows the
     * more icon with the check-more text.
     */
    fun updateMoreButton(context: Context, expanded: Boolean) {
        if (expanded) {
            binding.moreIcon.setImageResource(R.drawable.health_fold)
            binding.moreText.text = context.getString(R.string.health_close_more)
        } else {
            binding.moreIcon.setImageResource(R.drawable.health_more)
            binding.moreText.text = context.getString(R.string.health_check_more)
        }
    }
}
