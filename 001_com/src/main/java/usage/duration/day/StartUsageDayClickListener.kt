/*
 * On a click, starts the day-period app-usage screen from the UsageDayView's context through a URI
 * intent. FLAG_ACTIVITY_NEW_TASK is needed to start from a non-activity context, and CLEAR_TASK
 * empties that task first. Any failure, such as no matching activity, is logged and not rethrown.
 */
package usage.duration.day

import android.content.Intent
import android.net.Uri
import android.view.View

import app.log.AppLogger

private const val TAG = "UsageDurationDayViewClient"

class StartUsageDayClickListener(val view: UsageDayView) : View.OnClickListener {

    override fun onClick(v: View?) {
        AppLogger.d(TAG, "startUsageDay")
        runCatching {
            val intent = Intent().apply {
                data = Uri.parse("oaps://mk/app/usage?goback=2&period=day")
                addCategory(Intent.CATEGORY_DEFAULT)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            view.context.startActivity(intent)
        }.onFailure { e ->
            AppLogger.e(TAG, "startUsageDay failure: ${e.message}")
        }
    }
}
