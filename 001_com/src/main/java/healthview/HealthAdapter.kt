/*
 * Feeds a RecyclerView with an optional header row followed by health content rows, of which at
 * most six are shown until the list is expanded. When a header exists it takes position 0, and
 * content positions are shifted down by one to index the item list. The expanded flag and
 * visibleCount are changed from outside by MoreToggleCallback, which also sends the matching
 * insert and remove notifications. The adapter itself only stores the callback it was given and
 * the RecyclerView it is attached to.
 */
package healthview

import android.util.Log
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.content.model.ContentItem2
import app.content.model.HeaderItem
import app.log.AppLogger
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.healthui.databinding.HealthContentBinding
import com.oplus.pantanal.ums.aiflow.healthui.databinding.HealthHeadBinding

class HealthAdapter(
    context: Context,
    contentItemList: List<ContentItem2>,
    val headerItem: HeaderItem?,
    expandCallback: HealthExpandToggleCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var recyclerView: RecyclerView? = null
    /**
     * The application context outlives the views and is used both for resources and for starting
     * activities.
     */
    val context: Context = context.applicationContext
    var expanded = false
    val items: List<ContentItem2> = contentItemList
    /**
     * The HealthExpandToggleCallback is stored under its function type, and MoreToggleRunnable is
     * what invokes it.
     */
    val expandCallback: ((Boolean, () -> Unit) -> Unit)? = expandCallback
    /**
     * Number of content rows reported; for example, 10 items start at 6 and 3 items start at 3.
     */
    var visibleCount = minOf(contentItemList.size, 6)

    override fun getItemCount(): Int {
        // With a header and 8 items this returns 6 + 1 = 7.
        return visibleCount + (if (headerItem != null) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // View type 0 is the header and 1 is a content row; onCreateViewHolder throws for any
        // other value.
        return if (position == 0 && headerItem != null) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthAdapter", "")) {
            AppLogger.debug("HealthAdapter", "onCreateViewHolder viewType: " + viewType, false, "", false, 1, false, null)
        }
        return when (viewType) {
            0 -> HeaderViewHolder(HealthHeadBinding.inflate(inflater, parent, false))
            1 -> ContentViewHolder(HealthContentBinding.inflate(inflater, parent, false))
            else -> throw IllegalArgumentException("Unknown layout type: " + viewType)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthAdapter", "")) {
            AppLogger.debug("HealthAdapter", "onBindViewHolder position:" + position + ", viewType: " + getItemViewType(position), false, "", false, 1, false, null)
        }
        if (holder is HeaderViewHolder) {
            val headerItem = headerItem
            if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthAdapter", "")) {
                AppLogger.debug("HealthAdapter", "HeaderViewHolder item:" + headerItem, false, "", false, 1, false, null)
            }
            val binding = holder.binding
            binding.healthTitle.text = headerItem?.headerTitle
            binding.healthHeadHoursValue.text = headerItem?.hours
            binding.healthHeadMinutesValue.text = headerItem?.minutes
            // The comparison is trimmed, so spaces around a 0 still hide that part of the
            // duration.
            val hoursIsZero = headerItem?.hours?.trim() == "0"
            val minutesIsZero = headerItem?.minutes?.trim() == "0"
            if (hoursIsZero) {
                // Both casts yield null if the parent is not a ConstraintLayout, and then only the
                // visibility changes apply.
                val hoursLp = binding.healthHeadMinutesValue.layoutParams as? ConstraintLayout.LayoutParams
                val minutesUnitLp = binding.minutesUnit.layoutParams as? ConstraintLayout.LayoutParams
                binding.healthHeadHoursValue.visibility = View.GONE
                binding.hoursUnit.visibility = View.GONE
                if (hoursLp != null) {
                    hoursLp.marginStart = 0
                    hoursLp.topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
                    // With hours hidden, the minutes value moves to the parent's start (0 is the
                    // parent id), directly under the title; -1 clears the old start-to-end and
                    // bottom constraints.
                    hoursLp.startToStart = 0
                    hoursLp.startToEnd = -1
                    hoursLp.topToBottom = R.id.health_title
                    hoursLp.bottomToBottom = -1
                }
                if (minutesUnitLp != null) {
                    // Keeps the minutes unit aligned to the bottom of the moved minutes value.
                    minutesUnitLp.bottomToBottom = R.id.health_head_minutes_value
                }
            }
            if (minutesIsZero) {
                binding.healthHeadMinutesValue.visibility = View.GONE
                binding.minutesUnit.visibility = View.GONE
            }
            binding.root.setOnClickListener {
                // The header opens the health app's sport records, as a row opens one record;
                // a failure (no such app) is only logged.
                runCatching {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("healthap://app/path=165?extra_launch_type=7&enter=false"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                }.onFailure {
                    AppLogger.error("HealthAdapter", "HeaderViewHolder Click error:${it.message}", false, "", false, 1, false, null)
                }
            }
            return
        }
        if (holder is ContentViewHolder) {
            // For example, with a header, adapter position 3 reads items[2]; without one, it reads
            // items[3].
            val contentPosition = if (headerItem != null) position - 1 else position
            val item = items[contentPosition]
            val context = context
            if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, "HealthAdapter", "")) {
                AppLogger.debug("HealthAdapter", "ContentViewHolder item:" + item, false, "", false, 1, false, null)
            }
            val iconHealth = item.iconHealth
            val binding = holder.binding
            // Only a positive resource id is applied; otherwise the image from the layout stays.
            if (iconHealth > 0) {
                binding.iconHealth.setImageResource(iconHealth)
            }
            binding.tvHealthContentTitle.text = item.contentTitle
            binding.tvHealthContentDuration.text = item.duration
            binding.tvHealthContentCalories.text = item.calories
            // A new listener on each bind captures the item now bound to this row.
            binding.root.setOnClickListener(ContentItemClickListener(holder, item, context))
        }
    }

    class HeaderViewHolder(val binding: HealthHeadBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            /**
             * Matches the value that getItemViewType returns for the header.
             */
            const val VIEW_TYPE_HEADER = 0
        }
    }

    class ContentViewHolder(val binding: HealthContentBinding) : RecyclerView.ViewHolder(binding.root)
}
