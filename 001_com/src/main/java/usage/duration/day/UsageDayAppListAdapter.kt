/*
 * Shows one row per app with its formatted usage time and icon. items is the list being shown, and
 * AppDiffCallback reads it as the old list when diffing. onBindViewHolder skips positions outside
 * items. Icons load through Glide with a 300 ms cross-fade, and a missing icon hides the image
 * while keeping its space. formatUsageDuration turns milliseconds into localized hour and minute
 * text.
 */
package usage.duration.day

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.log.AppLogger
import app.traffic.UsageDurationBean

import com.bumptech.glide.Glide
import com.oplus.pantanal.ums.R

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

internal class UsageDayAppListAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "UsageDayAppListAdapter"
        /**
         * Shared by every adapter instance, so detaching any one adapter clears the messages that
         * all of them posted through this handler.
         */
        val MAIN_HANDLER = Handler(Looper.getMainLooper())
    }

    /**
     * Starts empty, so getItemCount is 0 until a list is assigned.
     */
    var items: List<UsageDurationBean> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_usage_day_app_list, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AppViewHolder
        // A position outside items is logged and left unbound, so the row keeps whatever it showed
        // before.
        if (position !in items.indices) {
            AppLogger.d(TAG, "onBindViewHolder: invalid position=$position, size=${items.size}")
            return
        }

        val bean = items[position]

        // 使用时长
        vh.name.text = formatUsageDuration(context, bean.usedMillis)

        // 图标加载
        vh.icon.apply {
            // If Glide throws synchronously, the drawable is set directly with no fade.
            if (bean.appIcon != null) {
                visibility = View.VISIBLE
                runCatching {
                    Glide.with(this)
                        .load(bean.appIcon)
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(this)
                }.onFailure {
                    AppLogger.w(TAG, "bind: Glide failed: ${bean.pkgName}, ${it.message}")
                    setImageDrawable(bean.appIcon)
                }
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names line up across rows.
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs when the list drops this adapter, so no pending handler work touches rows after
     * detaching.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // 清除所有 Handler 回调与消息
        MAIN_HANDLER.removeCallbacksAndMessages(null)

    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A layout missing either ID fails at view-holder creation rather than during binding.
         */
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.icon_app_list)!!
        val name: TextView = itemView.findViewById<TextView>(R.id.app_name_list)!!
    }

}

// Formats a usage time in milliseconds as hours and minutes.
private fun formatUsageDuration(context: Context, usedMillis: Long): String {
    val minuteUnit = context.getString(R.string.usage_duration_minute)
    // Zero or negative input returns "0" plus the minute unit, without reading the other strings.
    if (usedMillis <= 0L) return "0 $minuteUnit"
    val totalMinutes = usedMillis / 60000L
    // Anything under 60000 ms, for example 59999 ms, rounds down to 0 minutes and uses the
    // less-than-one-minute text.
    if (totalMinutes == 0L) return context.getString(R.string.usage_duration_less_than_one_minute)
    // For 5400000 ms: totalMinutes is 90, hours is 1 and minutes is 30, giving "1 <hour> 30
    // <minute>". 7200000 ms gives just "2 <hour>".
    val hours = (totalMinutes / 60).toInt()
    val minutes = (totalMinutes % 60).toInt()
    val hourUnit = context.getString(R.string.usage_duration_hour)
    return when {
        hours > 0 && minutes > 0 -> "$hours $hourUnit $minutes $minuteUnit"
        hours > 0 -> "$hours $hourUnit"
        else -> "$minutes $minuteUnit"
    }
}
